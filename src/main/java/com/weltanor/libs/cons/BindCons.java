/*
 * Builds request bodies for two phone-binding calls: sending the verification code and submitting
 * the binding. Each public method fills a map from the inherited getCommonCons, adds its own
 * fields, and hands the map to NetRequest to get an OkHttp RequestBody. The class is a lazily
 * created singleton, so its random value stays fixed for the life of the instance.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.config.Config;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class BindCons extends CommonCons {
    private static BindCons bindCons = null;

    private BindCons() {

    }
    /**
     * 获取BindCons对象
     */
    public static BindCons getCons() {
        // Same lazy double-checked creation as the other Cons classes, under the BindCons class
        // lock.
        if (null == bindCons) {
            //类锁，保证使用时只有一个
            synchronized (BindCons.class) {
                if (bindCons == null) {
                    bindCons = new BindCons();
                }
            }
        }
        return bindCons;
    }

    /**
     * Generated once when the singleton is built: a UUID string with its four dashes removed,
     * leaving 32 hex characters, which every getRandom call returns unchanged.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 构建一个hashMap保存请求参数
     */
    private Map<String, String> getBindVerifyCode(Context context, String uid, String token, String phoneNum) {
        // Unlike getBindPhoneParames, this map gets no sign entry.
        Map<String, String> parames = getCommonCons(context);
        // Here guid is the app id and quid is the user id; the bind request below puts the user id
        // into guid instead.
        parames.put("guid", URLCons.getAppId(context));
        parames.put("quid", uid);
        parames.put("token", token);
        parames.put("mobile", phoneNum);
        // Timestamp in milliseconds since the epoch, taken when the map is built.
        parames.put("time", System.currentTimeMillis() + "");
        // Goes through Config, which throws NullPointerException if its CHANNEL_ID check fails, so
        // the whole body build stops there.
        parames.put("channel_id", Config.getConfig().getChannel(context));
        return parames;
    }
    /**
     * 创建一个绑定手机号验证码请求体对象
     */
    public RequestBody getSendCodeRequestBody(Context context, String uid, String token, String phoneNum) {
        Map<String, String> parames = getBindVerifyCode(context, uid, token, phoneNum);
        // The map is converted right away and not kept, so each call builds fresh parameters and a
        // fresh timestamp.
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 创建一个绑定手机号请求体对象
     */
    public RequestBody getBindPhoneRequestBody(Context context, String phoneNum, String account, String uid, String code, String token) {
        Map<String, String> parames = getBindPhoneParames(context, phoneNum, account, uid, code, token);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 构建一个hashMap保存请求参数
     */
    private Map<String, String> getBindPhoneParames(Context context, String phoneNum, String account, String uid, String code, String token) {
        //获取平台通用的参数
        Map<String, String> parames = getCommonCons(context);
        //账号
        parames.put("account", account);
        //手机号
        parames.put("phone", phoneNum);
        //验证码
        parames.put("smscode", code);
        //token值
        parames.put("token", token);
        //用户的uid
        parames.put("guid", uid);
        //签名
        parames.put("sign", getSign(parames));
        // sign was computed last, so the map passed to getSign already held the account, phone,
        // code, token and guid entries.
        return parames;
    }


}
