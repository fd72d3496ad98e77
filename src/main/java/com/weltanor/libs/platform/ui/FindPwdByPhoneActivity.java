/*
 * Runs the recover-password-by-phone step, which takes two server round trips. The first sends an
 * SMS code to the number, and the second checks the code the user typed. Each one runs in an
 * AsyncTask that shows a loading dialog and posts to a fixed endpoint. On the UI thread the task
 * then checks the reply: a null reply, a failed result code, a signature check and MD5 match, and
 * a match of the echoed random value against the one kept by the request builder. Only when the
 * check request passes every step does the screen move on to RetrieveConfirmActivity, carrying the
 * phone number and code.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.cons.CheckCodeCons;
import com.weltanor.libs.cons.SendCodeCons;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdByPhoneActivity extends BaseActivity {
	private Context context;
	private EditText etPhoneNum;
	private EditText etVerifyCode;
	private TextView tvPhoneNumError;
	private TextView tvVerifyCodeError;
	private Button btnSendVerifyCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int viewId = ResUtils.getLayout("activity_find_pwd_by_phone", this);
		setContentView(viewId);
		context = this;
		initViews();
	}

	private void initViews() {
		int btnBackId = ResUtils.getId("ivBack", context);
		findViewById(btnBackId).setOnClickListener(backClick);
		int btnSendVerifyCodeId = ResUtils.getId("btnSendVerifyCode", context);
		btnSendVerifyCode = (Button) findViewById(btnSendVerifyCodeId);
		btnSendVerifyCode.setOnClickListener(sendVerifyClick);
		int etPhoneNumId = ResUtils.getId("etPhoneNum", context);
		etPhoneNum = (EditText) findViewById(etPhoneNumId);
		int etVerifyCodeId = ResUtils.getId("etVerifyCode", context);
		etVerifyCode = (EditText) findViewById(etVerifyCodeId);
		int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError", context);
		tvPhoneNumError = (TextView) findViewById(tvPhoneNumErrorId);
		int tvVerifyCodeErrorId = ResUtils
				.getId("tvVerifyCodeError", context);
		tvVerifyCodeError = (TextView) findViewById(tvVerifyCodeErrorId);
		int btnNextStepId = ResUtils.getId("btnNextStep", context);
		findViewById(btnNextStepId).setOnClickListener(nextStepClick);
	}

	/**
	 * Checks the phone number locally before any network call; when the format is bad,
	 * checkPhoneNum is given the error TextView, and no request is sent.
	 */
	private OnClickListener sendVerifyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String phoneNum = etPhoneNum.getText().toString().trim();
			boolean isNumOk = CommonUtils.checkPhoneNum(phoneNum,
					tvPhoneNumError);
			if (isNumOk) {
				tvPhoneNumError.setVisibility(View.GONE);
				CommonUtils.hideSoftKeyboard(context);
				new SendVerfiyAsyncTask().execute();
			}
		}
	};

	class SendVerfiyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the phone field again instead of using params, because execute() is called
			// with no arguments; "3" is the fixed type argument given to the request builder.
			String phoneNum = etPhoneNum.getText().toString().trim();
			RequestBody body = SendCodeCons.getSendCodeCons()
					.getSendCodeRequestBody(context, phoneNum, "3");
			String result = NetRequest.getRequest().post(context,
					"https://sdk.example:8888/sdk/android/getsmscode", body);
			LogUtils.e("找回密码：" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null reply is treated as a server failure and shown as the generic
			// server_exception string.
			if (null == result) {
				String serverException = ResUtils.getString("server_exception",
						context);
				CommonUtils.showToast(context, serverException);
				return;
			}
			// A failed result code shows the server's own message and stops, so there is no
			// countdown and no signature check.
			if (!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(context, msg);
				return;
			}

			// Starts the resend countdown as soon as the result code passes and before the
			// signature check, so the button is held even if the later check fails.
			CommonUtils.countDown(context, btnSendVerifyCode);

			// --对返回的结果进行解析和验签--------------------------------
			JSONObject jObect = null;
			try {
				jObect = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String sign = jObect.optString("sign");
			String code = jObect.optString("code");

			JSONObject data = jObect.optJSONObject("data");
			String random = data.optString("random");
			String secret = data.optString("secret");
			String time = jObect.optString("time");

			// Builds the text whose MD5 must equal the reply's sign field: the fixed string, then
			// "code=", code, "&data=", secret, "&time=", time in that order; if the order changes,
			// the hash no longer matches.
			String verify = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB"
					+ "code=" + code + "&data=" + secret + "&time=" + time;
			// Passes SHA256WithRSA, the fixed string followed by "random=" and the random value as
			// content, the secret as the signature, and the fixed string as the key to
			// RSASignature.doCheckalg.
			boolean isVerify = RSASignature.doCheckalg(
					"SHA256WithRSA",
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB"
							+ "random=" + random, secret,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB");
			// Shows the success toast only when both checks pass and the echoed random equals the
			// value SendCodeCons stored when it built the request; if any check fails, nothing is
			// shown.
			if (isVerify && MD5.getMD5(verify).equals(sign)) {
				if (random.equals(SendCodeCons.getSendCodeCons().getRandom())) {
					String sendCodeSuccess = ResUtils.getString(
							"send_verify_code_success", context);
					CommonUtils.showToast(context, sendCodeSuccess);
				}
			}

		}

	}

	/**
	 * Validates both fields every time and hides each field's error on its own, so a corrected
	 * field clears its error even while the other field is still wrong.
	 */
	private OnClickListener nextStepClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String phoneNum = etPhoneNum.getText().toString().trim();
			String identify = etVerifyCode.getText().toString().trim();
			boolean isNumOk = CommonUtils.checkPhoneNum(phoneNum,
					tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(identify,
					tvVerifyCodeError);
			if (isNumOk) {
				tvPhoneNumError.setVisibility(View.GONE);
			}
			if (isCodeOk) {
				tvVerifyCodeError.setVisibility(View.GONE);
			}
			if (isNumOk && isCodeOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(context);
				checkVerify();
			}
		}
	};

	private void checkVerify() {
		new CheckVerifyAsyncTask().execute();
	}

	/**
	 * Follows the same reply handling as SendVerfiyAsyncTask, but it compares against
	 * CheckCodeCons and moves on to the next screen instead of showing a toast.
	 */
	class CheckVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String phoneNum = etPhoneNum.getText().toString().trim();
			String code = etVerifyCode.getText().toString().trim();
			// Passes an empty string as the second argument and the same fixed "3" type that the
			// send request uses.
			RequestBody body = CheckCodeCons.getCons().getCheckCodeRequestBody(
					context, "", phoneNum, code, "3");
			String result = NetRequest.getRequest().post(context,
					"https://sdk.example:8888/sdk/android/verifysmscode", body);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("检查找回密码的验证码是否正确：" + result);
			dismissLoadingDialog();
			if (null == result) {
				String serverException = ResUtils.getString("server_exception",
						context);
				CommonUtils.showToast(context, serverException);
				return;
			}
			if (!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(context, msg);
				return;
			}

			// --对返回的结果进行解析和验签--------------------------------
			JSONObject jObect = null;
			try {
				jObect = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String sign = jObect.optString("sign");
			String code = jObect.optString("code");
			String time = jObect.optString("time");

			JSONObject data = jObect.optJSONObject("data");
			String random = data.optString("random");
			String secret = data.optString("secret");

			String verify = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB"
					+ "code=" + code + "&data=" + secret + "&time=" + time;
			boolean isVerify = RSASignature.doCheckalg(
					"SHA256WithRSA",
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB"
							+ "random=" + random, secret,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB");
			if (isVerify && MD5.getMD5(verify).equals(sign)) {
				// The random value has to match the one CheckCodeCons stored for this request;
				// only then does the flow move on.
				if (random.equals(CheckCodeCons.getCons().getRandom())) {
					skipToNext();
				}
			}

		}

	}

	/**
	 * Passes the trimmed phone number and code as the extras "phone_num" and "code", then
	 * finishes, so back from the confirm screen does not return here.
	 */
	private void skipToNext() {
		Bundle extras = new Bundle();
		extras.putString("phone_num", etPhoneNum.getText().toString().trim());
		extras.putString("code", etVerifyCode.getText().toString().trim());
		CommonUtils.openActivity(context, RetrieveConfirmActivity.class, extras);
		finish();
	}

	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	/**
	 * Going back returns to the recovery-method chooser rather than to whichever screen was below
	 * this one.
	 */
	private OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPwdMethodActivity.class);
			finish();
		}
	};

	public void onBackPressed() {
		CommonUtils.openActivity(context, FindPwdMethodActivity.class);
		super.onBackPressed();
	}
}
