/*
 * Holds SDK state for the whole process in static fields: the init, login and logout flags, the
 * login and pay callbacks, and the current user. The instance from getConfig reads the app id, app
 * key and channel from manifest meta-data through CommonUtils. setCurrentLoginUser must run after
 * a login and before getCurrentLoginUser. clearAppInfo resets the login state.
 */
package com.weltanor.libs.config;

import android.content.Context;
import android.text.TextUtils;

import com.weltanor.libs.callback.QLoginCallback;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.utils.CommonUtils;

public final class Config {

    /**
     * Built lazily on the first getConfig call; the second null check inside the class lock stops
     * a thread that waited on the lock from building another instance.
     */
    private static Config config = null;
    /**
     * Static, so a callback stored here is shared by every caller until it is replaced; nothing in
     * this class clears it.
     */
    public static QLoginCallback loginCallback = null;
    public static QPayCallback qPayCallback = null;

    private Config() {
    }

    public static Config getConfig() {
        if (null == config) {
            //双重检查加类锁，保证Config是单例获取
            synchronized (Config.class) {
                if (config == null) {
                    config = new Config();
                }
            }
        }
        return config;
    }
    /** 用户退出登录 **/

    public static boolean isLogout = false;
    public static boolean isInit = false;
    public static boolean isLogin = false;
    public static boolean isgother = false;
    /**
     * 是否来过 MainLoginActivity 界面
     */
    public static boolean isComeMainLoginActivity = false;

    /**
     * Named booleans for the clicked-logout and not-clicked cases, true and false respectively.
     */
    public final static boolean CLICK_LOGOUT = true;
    public final static boolean NOT_CLICK_LOGOUT = false;

    /**
     * Mutable, unlike the BIND_PAY and BIND_COMMON constants below, and it starts at 0, which
     * matches neither of them.
     */
    public static int BIND = 0;
    public final static int BIND_PAY = 1;
    public final static int BIND_COMMON = 2;

    public static int WEIXINPAY = 5;

    /**
     * 获取appId
     */
    public String getAppId(Context context) {
        // Reads APP_ID with the int meta-data getter and turns the result into a string by
        // concatenation.
        String gameId = CommonUtils.getIntMetaData(context, "APP_ID") + "";
        if (TextUtils.isEmpty(gameId)) {
            throw new NullPointerException("gameId is null , you don't set gameId in AndroidManifest.xml,see your AndroidManifest.xml");
        }
        return gameId;
    }
    /**
     * 获取appKey
     */
    public String getAppKey(Context context) {
        String gamekey = CommonUtils.getStrMetaData(context, "APP_KEY") + "";
        if (TextUtils.isEmpty(gamekey)) {
            throw new NullPointerException("gameId is null , you don't set gameId in AndroidManifest.xml,see your AndroidManifest.xml");
        }
        return gamekey;
    }

    /**
     * 当前登录的用户
     */
    public static User currentLoginUser = null;
    /**
     * 设置 currentLoginUser 登录成功后调用
     */
    public void setCurrentLoginUser(User user) {
        // A null argument is ignored, so this method cannot clear the user; clearAppInfo does
        // that.
        if (user != null) {
            currentLoginUser = user;
        }
    }
    /**
     * 获取 当前登录用户
     */
    public User getCurrentLoginUser() {
        // Throws NullPointerException when called before setCurrentLoginUser or after
        // clearAppInfo.
        if (currentLoginUser == null) {
            throw new NullPointerException("current login user is null ,you did not call setCurrentLoginUser method");
        }
        return currentLoginUser;
    }

    public String getChannel(Context context) {
        // CHANNEL_ID is read with the int getter, like APP_ID, and not with the string getter used
        // for APP_KEY.
        String channel = CommonUtils.getIntMetaData(context, "CHANNEL_ID") + "";
        if (TextUtils.isEmpty(channel)) {
            throw new NullPointerException("CHANNEL_ID is null , you don't set CHANNEL_ID in AndroidManifest.xml,see your AndroidManifest.xml");
        }
        return channel;
    }
    /**
     * 清除当前登录用户
     */
    public static void clearAppInfo() {
        // Only the login flag and the user are reset; isInit, isLogout and the static callbacks
        // keep their values.
        isLogin = false;
        currentLoginUser = null;
    }
}
