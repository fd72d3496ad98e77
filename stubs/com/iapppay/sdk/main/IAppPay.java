/*
 * Stand-in for the iPay SDK's entry class (a billing service, not rebuilt here).
 * There is no iPay service on this host: startPay pays nothing and calls back unpaid.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    /** The result code this stand-in calls back with: neither paid (0) nor cancelled (2). */
    public static final int UNPAID = 3;

    private static String appId;

    public static void init(Activity activity, int screenType, String iPayAppId) {
        appId = iPayAppId;
    }

    public static void startPay(Activity activity, String orderInfo, IPayResultCallback callback) {
        callback.onPayResult(UNPAID, null, "stand-in: no iPay service for app " + appId + ", nothing paid");
    }
}
