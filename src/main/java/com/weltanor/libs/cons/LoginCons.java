/*
 * Builds the login request body from a User. It adds the account name and the RSA-encrypted
 * password to the common parameters, signs the map, and NetRequest converts it into an OkHttp
 * RequestBody. Reached through a lazily created singleton.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.encrypt_decrypt.RSA;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class LoginCons extends CommonCons {

    private static LoginCons loginCons = null;

    private LoginCons() {

    }
    /**
     * 获取 LoginCons 对象
     */
    public static LoginCons getCons() {
        if (null == loginCons) {
            synchronized (LoginCons.class) {
                if (loginCons == null) {
                    loginCons = new LoginCons();
                }
            }
        }
        return loginCons;
    }

    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 获取登陆请求体对象
     */
    public RequestBody getLoginRequestBody(Context context, User user) {
        // user must be non-null, because getLoginParames reads its password first.
        Map<String, String> parames = getLoginParames(context, user);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }

    private Map<String, String> getLoginParames(Context context, User user) {
        // Encrypted before getCommonCons is called; only the ciphertext ever enters the map.
        String password = RSA.encryptByPublic(user.getPassword());
        Map<String, String> parames = getCommonCons(context);
        parames.put("account", user.getUserName());
        parames.put("password", password);
        // Signed after account and password are in place.
        parames.put("sign", getSign(parames));
        return parames;
    }
}
