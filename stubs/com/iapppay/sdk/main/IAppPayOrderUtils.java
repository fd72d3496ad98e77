/*
 * Stand-in for the iPay SDK's result check (a billing service, not rebuilt here).
 * No payment is ever made here, so no signed result is ever valid.
 */
package com.iapppay.sdk.main;

public class IAppPayOrderUtils {

    public static boolean checkPayResult(String signValue, String publicKey) {
        return false;
    }
}
