/*
 * Stand-in for the iPay SDK's result callback (a billing service, not rebuilt here).
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
