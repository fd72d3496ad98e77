/*
 * Builds the logout request body from the logged-in User's account, token and uid, added to the
 * common parameters and signed. Unlike the sibling builders, the singleton field is public and the
 * accessor is named getLogoutCons, not getCons.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.utils.LogUtils;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class LogoutCons extends CommonCons {

    /**
     * Public, so other code can read it directly, but it stays null until getLogoutCons first
     * runs.
     */
    public static LogoutCons logoutCons = null;

    public static LogoutCons getLogoutCons() {
        if (logoutCons == null) {
            synchronized (LogoutCons.class) {
                if (logoutCons == null) {
                    logoutCons = new LogoutCons();
                }
            }
        }
        return logoutCons;
    }

    private LogoutCons() {

    }

    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 获取注销请求体对象
     */
    public RequestBody getLogoutRequestBody(Context context, User user) {
        // user must be non-null; its name, uid and token are all read while the map is built.
        Map<String, String> parames = getLogoutParames(context, user);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 构建一个hashMap，保存请求参数
     */
    private Map<String, String> getLogoutParames(Context context, User user) {
        Map<String, String> parames = getCommonCons(context);
        parames.put("account", user.getUserName());
        // Writes the uid to the error log on every logout request.
        LogUtils.e(user.getUid());
        //用户token
        parames.put("token", user.getToken());
        //用户的uid
        parames.put("guid", user.getUid());
        //签名
        parames.put("sign", getSign(parames));
        // The sign is computed after account, token and guid are added.
        return parames;
    }
}
