/*
 * Generic outcome callback: success carries a message and failure carries nothing.
 */
package com.weltanor.libs.callback;

public interface ResultCallback {
	public void onSuccess(String message);
	public void onFail();
}
