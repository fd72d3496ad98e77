/*
 * Builds request bodies for two ways to register: by phone number with an SMS code, and by user
 * name. Both encrypt the password with the RSA public key, add it to the common parameters, sign
 * last, and hand the map to NetRequest to get an OkHttp RequestBody. Unlike the other parameter
 * builders here, the phone-path map method is public.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.encrypt_decrypt.RSA;
import com.weltanor.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class RegisterCons extends CommonCons {

    private static RegisterCons registerCons = null;

    private RegisterCons() {

    }

    public static RegisterCons getCons() {
        if (null == registerCons) {
            synchronized (RegisterCons.class) {
                if (registerCons == null) {
                    registerCons = new RegisterCons();
                }
            }
        }
        return registerCons;
    }

    /**
     * Generated once for the singleton and reused by every getRandom call.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 获取注册请求体对象
     */
    public RequestBody getPhoneRegisterRequestBody(Context context, String phoneNum, String code, String pwd) {
        Map<String, String> parames = getRegisterParames(context, phoneNum, code, pwd);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 手机注册改变参数
     */
    public Map<String, String> getRegisterParames(Context context, String phoneNum, String code, String pwd) {
        Map<String, String> parames = getCommonCons(context);
        // Overwrites the pwd argument with its ciphertext, so only the encrypted form reaches the
        // map.
        pwd = RSA.encryptByPublic(pwd);
        //手机号注册传 phoneNum 到 account 参数和 phone 参数
        parames.put("account", phoneNum);
        parames.put("phone", phoneNum);
        // smscode and phone are sent only on the phone path; the user-name path below leaves out
        // both.
        parames.put("smscode", code);
        parames.put("password", pwd);
        // Signed after all four phone-path fields are in place.
        parames.put("sign", getSign(parames));
        return parames;
    }
    /**
     * 获取用户名注册请求体对象
     */
    public RequestBody getUserNameRegisterRequestBody(Context context, String name, String pwd) {
        Map<String, String> parames = getUserNameRegisterParames(context, name, pwd);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 用户名注册的参数构建
     */
    private Map<String, String> getUserNameRegisterParames(Context context, String name, String pwd) {
        // Encrypted before the map is built, the same as on the phone path.
        String encryptPwd = RSA.encryptByPublic(pwd);
        Map<String, String> parames = getCommonCons(context);
        parames.put("account", name);
        parames.put("password", encryptPwd);
        // Signed over the account, the encrypted password and the common entries only.
        parames.put("sign", getSign(parames));
        return parames;
    }
}
