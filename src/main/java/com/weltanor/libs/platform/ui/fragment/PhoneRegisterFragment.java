/*
 * Registers an account by phone number. The send button checks the number and runs
 * SendVerifyAsyncTask. The register button checks the number, the code, the disclaimer checkbox
 * and a fast-click guard, then runs CheckVerifyAsyncTask. Each task posts on a background thread
 * and handles the reply on the main thread. A successful reply must pass three checks before
 * anything follows: RSASignature.doCheckalg, an MD5 of a built string equal to "sign", and the
 * returned "random" equal to the value held by the request-body singleton. The host activity must
 * implement MyListener.
 */
package com.weltanor.libs.platform.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.cons.CheckCodeCons;
import com.weltanor.libs.cons.SendCodeCons;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.platform.ui.SetupPwdActivity;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 * 
 */
public class PhoneRegisterFragment extends BaseFragment {

	/**
	 * The inflated root is kept in this field so initViews can find its children.
	 */
	View view = null;
	private Button btnSendVerifyCode;// 发送验证码按钮
	private Button btnRegisterImmediately;// 立即注册按钮
	private TextView btnDisclaimer;// 免责声明按钮
	private EditText etPhoneNum;// 手机号码编辑框
	private EditText etVerifyCode;// 验证码编辑框
	private TextView tvPhoneNumError;// 手机号码错误提示
	private TextView tvVerifyCodeError;// 验证码错误提示
	private CheckBox cbAgree;// 是否同意免责声明

	/**
	 * Implemented by the host activity. The only call to it comes from a tap on tvClickHere.
	 */
	public interface MyListener {
		void changeState();
	}

	private MyListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement MyListener.
		listener = (MyListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = ResUtils.getLayout("fragment_phone_num_register", getActivity());
		// initViews reads the view field, so it must be assigned before that call.
		view = inflater.inflate(layout, container, false);
		initViews(savedInstanceState);
		return view;
	}

	/**
	 * 点我
	 */
	private View.OnClickListener clickHere = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listener.changeState();
		}
	};

	/**
	 * 初始化控件
	 */
	private void initViews(Bundle savedInstanceState) {
		int idAgreePrivateLicence = ResUtils.getId("cbAgree", getActivity());
		cbAgree = (CheckBox) view.findViewById(idAgreePrivateLicence);// 是否同意免责声明
		int idPhoneNum = ResUtils.getId("etRegisterPhoneNum", getActivity());
		etPhoneNum = (EditText) view.findViewById(idPhoneNum);// 手机号码编辑框
		int idVerifyCode = ResUtils.getId("etVerifyCode", getActivity());
		etVerifyCode = (EditText) view.findViewById(idVerifyCode);// 验证码编辑框
		int idPhoneNumError = ResUtils.getId("tvPhoneNumError", getActivity());
		tvPhoneNumError = (TextView) view.findViewById(idPhoneNumError);// 手机号码错误提示
		int idVerifyCodeError = ResUtils.getId("tvVerifyCodeError", getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(idVerifyCodeError);// 验证码错误提示
		int idSendVerify = ResUtils.getId("btnSendVerifyCode", getActivity());
		btnSendVerifyCode = (Button) view.findViewById(idSendVerify);// 发送验证码按钮
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
		int idRegisterWELTANOR = ResUtils.getId("btnRegisterImmediately", getActivity());
		btnRegisterImmediately = (Button) view.findViewById(idRegisterWELTANOR);// 立即注册按钮
		btnRegisterImmediately.setOnClickListener(registerImmediatelyClick);
		int idDisclaimer = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer = (TextView) view.findViewById(idDisclaimer);// 免责声明按钮
		btnDisclaimer.setOnClickListener(disclaimerClick);
		int idBackToLogin = ResUtils.getId("tvClickHere", getActivity());
		View back = view.findViewById(idBackToLogin);
		// This tap hands control to the host through changeState. The fragment itself does nothing
		// further.
		back.setOnClickListener(clickHere);
	}

	View.OnClickListener sendVerifyCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No countdown starts here. SendVerifyAsyncTask starts it only after the reply passes
			// verification.
			String phone = etPhoneNum.getText().toString();
			boolean isNumOK = CommonUtils.checkPhoneNum(phone, tvPhoneNumError);
			if (isNumOK) {
				resetErrorTextView();
				sendIdentifyingCode();
			}
		}
	};

	View.OnClickListener registerImmediatelyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isNumOK = CommonUtils.checkPhoneNum(etPhoneNum.getText().toString(), tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode.getText().toString(), tvVerifyCodeError);

			if (isNumOK)
				tvPhoneNumError.setVisibility(View.GONE);
			if (isCodeOk)
				tvVerifyCodeError.setVisibility(View.GONE);
			// An unchecked box stops with a toast even when both fields are valid. It is tested
			// after the labels are updated and before the fast-click guard.
			if (!cbAgree.isChecked()) {
				String agreeDisclaimer = ResUtils.getString("please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), agreeDisclaimer);
				return;
			}
			if (isNumOK && isCodeOk) {
				resetErrorTextView();
				// A tap that CommonUtils.isFastClick flags as repeated shows a toast instead of
				// starting a second task.
				if (CommonUtils.isFastClick()) {
					String dontClickRepeat = ResUtils.getString("please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), dontClickRepeat);
				} else {
					CommonUtils.hideSoftKeyboard(getActivity());
					new CheckVerifyAsyncTask()
							.execute("https://sdk.example:8888/sdk/android/verifysmscode");
				}
			}
		}
	};

	/**
	 * Takes the URL as params[0]. It posts the phone number and code in the background, then
	 * checks the reply on the main thread.
	 */
	class CheckVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the dialog is up for
			// the whole request.
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String checkVerifyUrl = params[0];

			String phoneNum = etPhoneNum.getText().toString();
			String code = etVerifyCode.getText().toString();
			// The last argument is "1" here, where PhonePwdRetrieveFragment passes "".
			RequestBody body = CheckCodeCons.getCons().getCheckCodeRequestBody(getActivity(), "", phoneNum, code, "1");
			// The result is the raw response string or null, and onPostExecute handles both.
			String codeInfo = NetRequest.getRequest().post(getActivity(), checkVerifyUrl, body);

			return codeInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e(" 手机号码注册 检查验证码的返回 " + result);
			// The dialog is dismissed before the activity check, so it is closed on every path,
			// including a detached fragment.
			dismissLoadingDialog();
			if (getActivity() == null) return;// 界面已离开
			if (null == result) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				return;
			}

			// When getRC is false, the server's message is shown and no signature checks run.
			if (!JsonUtils.getRC(result)) {
				String message = JsonUtils.getMsg(result);
				CommonUtils.showToast(getActivity(), message);
			} else {

				JSONObject jObect = null;
				try {
					jObect = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// sign, code and time are read from the top level, and random and secret from the
				// nested "data" object.
				String sign = jObect.optString("sign");
				String code = jObect.optString("code");
				String time = jObect.optString("time");
				JSONObject data = jObect.optJSONObject("data");
				String random = data.optString("random");
				String secret = data.optString("secret");
				// The string is the fixed constant followed by code, secret and time. For code
				// "0", secret "s" and time "t", it ends with "code=0&data=s&time=t". Its MD5 must
				// equal sign.
				String verify = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQABcode="
						+ code + "&data=" + secret + "&time=" + time;
				// The call is given the algorithm name, the constant followed by "random=" and
				// random, then secret, then the constant alone. Its boolean becomes isVerify.
				boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQABrandom="
								+ random, secret,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB");
				// All three must hold, and random must match what the CheckCodeCons singleton
				// holds. If any check fails, nothing further happens and no toast is shown.
				if (isVerify && MD5.getMD5(verify).equals(sign) && random.equals(CheckCodeCons.getCons().getRandom())) {
					Bundle bundle = new Bundle();
					bundle.putString("phone_num", etPhoneNum.getText().toString());
					bundle.putString("code", etVerifyCode.getText().toString());
					CommonUtils.openActivity(getActivity(), SetupPwdActivity.class, bundle);
					// The host activity is finished after SetupPwdActivity starts, so Back does
					// not return to registration.
					getActivity().finish();
				}

			}

		}
	}

	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the disclaimer in a dialog built by CommonUtils, with no other effect here.
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	private void sendIdentifyingCode() {
		new SendVerifyAsyncTask().execute("https://sdk.example:8888/sdk/android/getsmscode");
	}

	/**
	 * Sends with "1" as the third argument and shows no loading dialog, unlike
	 * CheckVerifyAsyncTask.
	 */
	class SendVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String sendVerifyUrl = params[0];

			String phoneNum = etPhoneNum.getText().toString();
			RequestBody body = SendCodeCons.getSendCodeCons().getSendCodeRequestBody(getActivity(), phoneNum, "1");
			String codeInfo = NetRequest.getRequest().post(getActivity(), sendVerifyUrl, body);

			return codeInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The toasts below need an attached activity.
			if (getActivity() == null) return;// 界面已离开
			String toastText;
			if (null == result) {
				toastText = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), toastText);
				return;
			}

			if (!JsonUtils.getRC(result)) {
				String message = JsonUtils.getMsg(result);
				CommonUtils.showToast(getActivity(), message);
			} else {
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

				// Built the same way as in CheckVerifyAsyncTask. Here random is compared with the
				// SendCodeCons singleton's value.
				String verify = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQABcode="
						+ code + "&data=" + secret + "&time=" + time;
				boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQABrandom="
								+ random, secret,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB");
				if (isVerify && MD5.getMD5(verify).equals(sign)
						&& random.equals(SendCodeCons.getSendCodeCons().getRandom())) {
					// The countdown and the success toast happen only after a reply passes all
					// three checks.
					CommonUtils.countDown(getActivity(), btnSendVerifyCode);
					toastText = ResUtils.getString("send_verify_code_success", getActivity());
					CommonUtils.showToast(getActivity(), toastText);
				}
			}
		}
	}

}
