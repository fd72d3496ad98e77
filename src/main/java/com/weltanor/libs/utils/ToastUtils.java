/*
 * Shows toasts, either with the given duration at the default position, or long and centred on the
 * screen.
 */
package com.weltanor.libs.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(String text, Context context, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * 屏幕中间显示
     */
    public static void showToastCenter(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
