/*
 * Builds the signed request body for sending a verification code. A single lazily created instance
 * takes the common parameter map from CommonCons, adds type and phone, signs the map and passes it
 * to NetRequest to form the body.
 */
package com.weltanor.libs.cons;

import android.content.Context;

import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.net.URLCons;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.UUID;

public class SendCodeCons extends CommonCons {
	private static SendCodeCons sendCodeCons = null;

	public static SendCodeCons getSendCodeCons() {
		if (sendCodeCons == null) {
			synchronized (SendCodeCons.class) {
				if (sendCodeCons == null) {
					sendCodeCons = new SendCodeCons();
				}
			}
		}
		return sendCodeCons;
	}

	private SendCodeCons() {
	}

	/**
	 * This is created once with the instance, so every call in the process returns the same
	 * 32-character hex string: the 36-character UUID without its four hyphens.
	 */
	private String uuid = UUID.randomUUID().toString().replace("-", "");

	@Override
	public String getRandom() {
		return uuid;
	}

	public RequestBody getSendCodeRequestBody(Context context, String phoneNum, String type) {
		Map<String, String> parames = getSendCodeParames(context, phoneNum, type);
		RequestBody body = NetRequest.getRequest().getRequestBody(context, parames);
		return body;
	}

	private Map<String, String> getSendCodeParames(Context context, String phoneNum, String type) {
		Map<String, String> parames = getCommonCons(context);
		parames.put(URLCons.TYPE, type);
		parames.put(URLCons.PHONE, phoneNum);
		// The sign is added last, after type and phone are already in the map it is computed from.
		parames.put(URLCons.SIGN, getSign(parames));
		return parames;
	}

}
