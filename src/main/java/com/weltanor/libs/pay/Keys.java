/*
 * Holds fixed merchant values for the payment provider: a partner ID, a seller account and a
 * public key string, all compile-time constants.
 */
package com.weltanor.libs.pay;

/**
 * A final class with only static constants.
 */
public final class Keys {

	
	// 合作商户ID。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
	public static final String DEFAULT_PARTNER =  "YOUR_ALIPAY_PARTNER_ID" ;
		
		
	//收款者支付宝账号。用签约账号登录ms.alipay.com后，在账户信息页面获取。
	public static final String DEFAULT_SELLER = "seller@merchant.example";
		

	//支付宝公钥
	public static final String PUBLIC="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	
}
