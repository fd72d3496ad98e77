/*
 * Posts form-encoded requests to the SDK server through one lazily created OkHttp client with
 * 10-second connect and read timeouts. getRequestBody turns a parameter map into a form body, in
 * the map's iteration order. post sends that body and gives back the answer text, or null.
 */
package com.weltanor.libs.net;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.weltanor.libs.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Posts form bodies to the SDK server over one shared client.
 */
public class NetRequest {

    private static NetRequest request = null;

    /**
     * Shared by every request, so connection pooling and the timeouts set in the constructor apply
     * to all calls.
     */
    private final OkHttpClient client = new OkHttpClient();

    private NetRequest() {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    public static NetRequest getRequest() {
        if (request == null) {
            synchronized (NetRequest.class) {
                if (request == null) {
                    request = new NetRequest();
                }
            }
        }
        return request;
    }

    /**
     * 用参数构建表单请求体
     */
    public RequestBody getRequestBody(Context context, Map<String, String> parames) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : parames.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * POST请求，返回应答文本；连不上服务器或服务器出错时返回null
     */
    public String post(Context context, String url, RequestBody body) {
        Request req = new Request.Builder().url(url).post(body).build();
        try {
            // execute() is synchronous and blocks until the answer arrives or a timeout passes.
            // post must therefore be called off the main thread, where Android forbids network
            // access.
            Response response = client.newCall(req).execute();
            // Any status outside 200 to 299 gives null, the same as a network failure. Closing the
            // body first releases the connection.
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            LogUtils.e("request " + url + " failed: " + e);
            return null;
        }
    }
}
