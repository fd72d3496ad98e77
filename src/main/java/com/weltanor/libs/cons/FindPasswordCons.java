/*
 * Builds the password-reset request body from a phone number, an SMS code and a new password, on
 * top of the common parameters, and signs it. Reached through a lazily created singleton, like the
 * other builders in this package.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.encrypt_decrypt.RSA;
import com.weltanor.libs.net.NetRequest;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

/**
 * 找回密码满足条件，http请求
 */
public class FindPasswordCons extends CommonCons {

	private static FindPasswordCons passwordResetCons = null;

	private FindPasswordCons() {

	}

	private String uuid = UUID.randomUUID().toString().replace("-", "");

	@Override
	public String getRandom() {
		return uuid;
	}

	public static FindPasswordCons getCons() {
		if (passwordResetCons == null) {
			synchronized (FindPasswordCons.class) {
				if (passwordResetCons == null) {
					passwordResetCons = new FindPasswordCons();
				}
			}
		}
		return passwordResetCons;
	}

	public RequestBody getResetRequestBody(Context context, String phoneNum, String code, String password) {
		Map<String, String> parames = getResetParames(context, phoneNum, code, password);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}

	private Map<String, String> getResetParames(Context context, String phoneNum, String code, String password) {
		Map<String, String> parames = getCommonCons(context);
		// The new password is RSA-encrypted with the public key before it enters the map; the
		// plaintext is never stored in it.
		String pwd = RSA.encryptByPublic(password);
		// account is always sent as an empty value; the phone number is the only user field given.
		parames.put("account", "");
		parames.put("phone", phoneNum);
		parames.put("password", pwd);
		parames.put("smscode", code);
		// Signed last, after the encrypted password is in place, so getSign receives the
		// ciphertext rather than the plaintext.
		parames.put("sign", getSign(parames));
		return parames;
	}
}
