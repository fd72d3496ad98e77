/*
 * Stand-in for the Alipay client SDK's PayTask (a billing service, not rebuilt here).
 * There is no Alipay client on this host: payV2 pays nothing and answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The resultStatus this stand-in answers: neither paid ("9000") nor cancelled ("6001"). */
    public static final String UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        result.put("memo", "stand-in: no Alipay client, nothing paid");
        return result;
    }
}
