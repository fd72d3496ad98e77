/*
 * Stand-in for the WeChat open SDK's request base (a billing service, not rebuilt here).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
