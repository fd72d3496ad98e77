/*
 * Static helpers that read fields from JSON reply strings and return fallback values instead of
 * throwing when parsing fails.
 */
package com.weltanor.libs.utils;

import com.weltanor.libs.entity.QUser;
import com.weltanor.libs.entity.User;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 请求状态码
	 * 
	 * @param response
	 * @return
	 */
	public static boolean getRC(String response) {
		JSONObject jObject = null;
		// result starts at -1, so a parse failure or a missing or non-integer code gives false;
		// only a code of 0 counts as success.
		int result = -1;
		try {
			jObject = new JSONObject(response);
			result = jObject.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result == 0;
	}

	/**
	 * 请求消息
	 * 
	 * @param response
	 * @return
	 */
	public static String getMsg(String response) {
		JSONObject jObject = null;
		// An empty string is returned when the reply cannot be parsed or has no msg field.
		String msg = "";
		try {
			jObject = new JSONObject(response);
			msg = jObject.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static User getUser(String response) {
		User user = new User();

		return user;
	}

	/**
	 * 返回user
	 * 
	 * @param response
	 * @return
	 */
	public static QUser getUserInfo(String response) {
		QUser qUser = null;
		JSONObject jObject = null;
		JSONObject jObj = null;
		try {
			// qUser is created before parsing, so a JSON error returns a partly filled object
			// rather than null.
			qUser = new QUser();
			jObject = new JSONObject(response);
			jObj = jObject.getJSONObject("content");
			// A phone value of "0" means no number is bound; any other string, including an empty
			// one, marks the account as bound.
			boolean isBindPhoneNum = !jObj.getString("phone").equals("0");
			qUser.setBindPhoneNum(isBindPhoneNum);
			qUser.setPhoneNum(jObj.getString("phone"));
			qUser.setUserName(jObj.getString("account"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return qUser;
	}
}
