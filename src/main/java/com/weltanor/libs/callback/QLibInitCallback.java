/*
 * Callback for the outcome of library initialisation; a failure carries a message string.
 */
package com.weltanor.libs.callback;

public interface QLibInitCallback {

	/**
	 * 初始化成功
	 */
	public void onInitSuccess();

	/**
	 * 初始化失败
	 */
	public void onInitFailed(String fail);
}
