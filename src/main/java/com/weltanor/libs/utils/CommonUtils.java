/*
 * Static helpers shared by the SDK screens: starting activities, input checks that write their
 * error into a TextView, a 60-second resend countdown and a global double-tap guard. They also
 * cover one static loading dialog, manifest meta-data reads and the screen orientation those reads
 * drive. The static lastClickTime and loadingDialog are shared by every caller in the process, so
 * one screen's click or dialog affects the next.
 */
package com.weltanor.libs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /** 两次点击之间少于这个时间（毫秒）算重复点击 */
    private static final long FAST_CLICK_TIME = 1000;
    /** 验证码重发倒计时（毫秒） */
    private static final long COUNT_DOWN_TIME = 60000;

    /**
     * Starts at 0, so the first call always counts as a normal click.
     */
    private static long lastClickTime = 0;
    private static Dialog loadingDialog = null;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void openActivity(Context context, Class<?> cls) {
        openActivity(context, cls, null);
    }

    public static void openActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void hideSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * 账号：6-20位字母、数字或下划线（11位手机号也是合法账号）
     */
    public static boolean checkUserName(String userName, TextView tvError) {
        // matches needs the whole string to fit. user_01 passes, ab-cdef fails on the hyphen, and
        // abc12 is one character short. userName must not be null.
        return check(userName.matches("[A-Za-z0-9_]{6,20}"), "user_name_error", tvError);
    }

    /**
     * 密码：6-20位，不含空格的可见字符
     */
    public static boolean checkPassword(String password, TextView tvError) {
        // Only printable ASCII from ! to ~ is accepted, so a space or any non-ASCII character
        // fails the check.
        return check(password.matches("[\\x21-\\x7e]{6,20}"), "password_error", tvError);
    }

    /**
     * 手机号：1开头的11位数字
     */
    public static boolean checkPhoneNum(String phoneNum, TextView tvError) {
        // Exactly 11 digits with a leading 1. A 10-digit number or one starting with 2 fails.
        return check(phoneNum.matches("1\\d{10}"), "phone_num_error", tvError);
    }

    /**
     * 验证码：4-6位数字
     */
    public static boolean checkIdentifyingCode(String code, TextView tvError) {
        return check(code.matches("\\d{4,6}"), "verify_code_error", tvError);
    }

    private static boolean check(boolean isOk, String errorName, TextView tvError) {
        // On failure the error text is shown. On success tvError is left as it was, so an earlier
        // message stays visible until the caller hides it.
        if (!isOk) {
            tvError.setText(ResUtils.getString(errorName, tvError.getContext()));
            tvError.setVisibility(View.VISIBLE);
        }
        return isOk;
    }

    public static boolean checkTwoPwd(String pwd, String pwd2) {
        return pwd.equals(pwd2);
    }

    /**
     * 发送验证码按钮倒计时，结束前不可点击
     */
    public static void countDown(final Context context, final Button button) {
        // The original label is kept so onFinish can restore it.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The resend_after string must hold a format placeholder for an integer. Integer
                // division shows whole seconds, so 59500 ms left shows 59.
                button.setText(String.format(ResUtils.getString("resend_after", context), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Every call updates lastClickTime, fast or not. Taps at 0, 500 and 1400 ms give false,
        // true, true, because each gap is measured from the previous tap.
        boolean isFast = time - lastClickTime < FAST_CLICK_TIME;
        lastClickTime = time;
        return isFast;
    }

    public static void showLoadingDialog(Activity activity) {
        // Closes any dialog still up first, so at most one loading dialog exists and the earlier
        // one is not left open.
        dismissLoadingDialog();
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayout("loading_dialog", activity), null);
        loadingDialog = new Dialog(activity, ResUtils.getStyle("MyDisclaimerDialogStyle", activity));
        // Not cancelable, so the back key does not close it; only dismissLoadingDialog does.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 免责声明
     */
    public static void showDisclaimerDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(ResUtils.getLayout("disclaimer_dialog", activity), null);
        final Dialog dialog = new Dialog(activity, ResUtils.getStyle("MyDisclaimerDialogStyle", activity));
        dialog.setContentView(view);
        view.findViewById(ResUtils.getId("btnDisclaimerConfirm", activity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getIntMetaData(Context context, String name) {
        // Bundle.getInt gives 0 when the key is absent, which setRequestedOrientation treats as
        // portrait.
        return getMetaData(context).getInt(name);
    }

    public static String getStrMetaData(Context context, String name) {
        return getMetaData(context).getString(name);
    }

    /**
     * 按 FSCREENTYPE 设置屏幕方向：0竖屏，1横屏，其他横屏随传感器
     */
    public static void setRequestedOrientation(Activity activity) {
        int screenType = getIntMetaData(activity, "FSCREENTYPE");
        if (screenType == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenType == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void putSPString(Context context, String key, String value) {
        // apply saves in the background and returns at once. The new value is readable through the
        // same preferences right away.
        context.getSharedPreferences("weltanor_sdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getToday() {
        // The fixed locale keeps the digits the same whatever the device language. The date still
        // follows the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
