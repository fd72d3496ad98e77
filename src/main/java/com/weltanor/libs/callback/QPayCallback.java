/*
 * Callback for the outcome of a payment: success passes payment info, failure passes an error, and
 * the user can cancel.
 */
package com.weltanor.libs.callback;

public interface QPayCallback {
    /**
     * 支付成功
     */
    public void onSuccess(String payinfo);

    /**
     * 支付失败
     */
    public void onFail(String err);

    /**
     * 支付取消
     */
    public void onCancel();
}
