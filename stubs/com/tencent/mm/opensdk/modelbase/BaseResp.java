/*
 * Stand-in for the WeChat open SDK's response (a billing service, not rebuilt here).
 * WXAPIFactory's stand-in fills it from a result Intent.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;

    public String errStr;

    public String transaction;
}
