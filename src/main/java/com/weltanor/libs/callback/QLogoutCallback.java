/*
 * Callback for the outcome of a logout; both success and failure deliver a message string.
 */
package com.weltanor.libs.callback;

public interface QLogoutCallback {
    /**
     * 注销成功
     */
     void onSuccess(String msg);
     /**
      * 注销失败
      */
     void onFail(String msg);
}
