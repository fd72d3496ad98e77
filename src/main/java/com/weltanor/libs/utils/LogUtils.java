/*
 * Writes error and info lines to Logcat under one tag. String.valueOf turns a null message into
 * the text null.
 */
package com.weltanor.libs.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "weltanor";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
