/*
 * Callback pair that reports whether an exit attempt succeeded or failed.
 */
package com.weltanor.libs.callback;

public interface QExitListener {
    /**
     * 退出成功
     */
    public void onExitSuccess();

    /**
     * 退出失败
     */
    public void onExitFailed();
}
