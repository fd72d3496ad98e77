/*
 * Builds the initialisation request body: only the common parameters plus a sign, turned into an
 * OkHttp RequestBody by NetRequest.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class InitCons extends CommonCons {

    private static InitCons initCons = null;

    private InitCons() {

    }

    /**
     * 来获取 InitCons 对象
     */
    public static InitCons getCons() {
        if (null == initCons) {
            synchronized (InitCons.class) {
                if (initCons == null) {
                    initCons = new InitCons();
                }
            }
        }
        return initCons;
    }

    /**
     * Fixed per singleton instance; getRandom returns the same 32-character value each time.
     */
    private String uuid = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String getRandom() {
        return uuid;
    }

    /**
     * 获取初始化请求对象
     */
    public RequestBody getInitRequestBody(Context context) {
        Map<String,String> parames=getInitParames(context);
        RequestBody body= NetRequest.getRequest().getRequestBody(context,parames);
        return body;
    }

    private Map<String,String> getInitParames(Context context){
        Map<String,String> parames= getCommonCons(context);
        // When getSign runs, the map holds only the common entries, because initialisation adds no
        // fields of its own.
        parames.put("sign",getSign(parames));
        return parames;
    }

}
