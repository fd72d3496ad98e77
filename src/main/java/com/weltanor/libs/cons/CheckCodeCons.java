/*
 * Builds the signed request body for checking an SMS verification code. It adds type, account,
 * phone and code to the common parameters, then a sign, and NetRequest converts the map into an
 * OkHttp RequestBody.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class CheckCodeCons extends CommonCons {

    private static CheckCodeCons codeCons = null;

    private CheckCodeCons() {

    }
    /**
     * 获取CheckCodeCons对象
     */
    public static CheckCodeCons getCons() {
        if (null == codeCons) {
            synchronized (CheckCodeCons.class) {
                if (codeCons == null) {
                    codeCons = new CheckCodeCons();
                }
            }
        }
        return codeCons;
    }

    /**
     * One random value per singleton, reused by getRandom for the rest of the process.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }
    /**
     * 创建一个验证码请求体对象
     */
    public RequestBody getCheckCodeRequestBody(Context context, String account, String phoneNum, String code, String type) {
        // type is passed through without checks, so the caller decides its value.
        Map<String, String> parames = getCheckCodeParames(context, account, phoneNum, code, type);
        RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
        return body;
    }
    /**
     * 构建一个hashMap保存请求参数
     */
    private Map<String, String> getCheckCodeParames(Context context, String account, String phoneNum, String code, String type) {
        //获取平台通用的参数
        Map<String, String> parames = getCommonCons(context);
        parames.put("type", type);
        parames.put("account", account);
        parames.put("phone", phoneNum);
        parames.put("smscode", code);
        // Added after the other puts, so getSign receives type, account, phone and smscode along
        // with the common entries.
        parames.put("sign", getSign(parames));
        return parames;
    }
}
