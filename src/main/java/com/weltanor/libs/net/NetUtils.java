/*
 * Reports whether the device has an active network that is connected; no active network gives
 * false. It says nothing about whether the SDK server can be reached.
 */
package com.weltanor.libs.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 是否有网络连接
     */
    public static boolean checkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
