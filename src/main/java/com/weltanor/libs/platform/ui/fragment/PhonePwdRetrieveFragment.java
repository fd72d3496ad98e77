/*
 * Drives password recovery by phone number. The send button checks the number, starts a button
 * countdown and posts an SMS-code request on a new thread. The next-step button checks both
 * fields, shows a loading dialog and posts a code check on another thread. Both runnables read the
 * EditText fields directly and report back through myHandler on the main thread. The handler shows
 * toasts or, on a passed check, opens RetrieveConfirmActivity with the phone number and code.
 */
package com.weltanor.libs.platform.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.cons.CheckCodeCons;
import com.weltanor.libs.cons.SendCodeCons;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.platform.ui.RetrieveConfirmActivity;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class PhonePwdRetrieveFragment extends BaseFragment {
	private Button btnSendVerifyCode;// 发送验证码按钮
	private Button btnNextStep;// 下一步
	private EditText etPhoneNum;// 手机号码输入框
	private EditText etVerifyCode;// 验证码输入框
	private TextView tvPhoneNumError;// 手机号码错误提示
	private TextView tvVerifyCodeError;// 验证码错误提示
	/**
	 * Posted by both runnables when the post returns null, so it has to stay distinct from the
	 * codes 1 to 4 below.
	 */
	private final int MSG_RESPONSE_NULL = 9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and every view ID are resolved by resource name through ResUtils, not through
		// generated R constants.
		int layout = ResUtils.getLayout("fragment_phone_num_retrieve", getActivity());
		View view = inflater.inflate(layout, container, false);
		initViews(view);
		return view;
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initViews(View view) {
		// The listeners are attached here, so neither button responds until onCreateView has run.
		int idPhoneNum = ResUtils.getId("etPhoneNum", getActivity());
		etPhoneNum = (EditText) view.findViewById(idPhoneNum);// 手机号码编辑框
		int idVerifyCode = ResUtils.getId("etVerifyCode", getActivity());
		etVerifyCode = (EditText) view.findViewById(idVerifyCode);// 验证码编辑框
		int idPhoneNumError = ResUtils.getId("tvPhoneNumError", getActivity());
		tvPhoneNumError = (TextView) view.findViewById(idPhoneNumError);// 手机号码错误提示
		int idVerifyCodeError = ResUtils.getId("tvVerifyCodeError", getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(idVerifyCodeError);// 验证码错误提示
		int idNextStep = ResUtils.getId("btnNextStep", getActivity());
		btnNextStep = (Button) view.findViewById(idNextStep);// 下一步
		btnNextStep.setOnClickListener(nextStepClick);
		int idSendVerify = ResUtils.getId("btnSendVerifyCode", getActivity());
		btnSendVerifyCode = (Button) view.findViewById(idSendVerify);// 发送验证码按钮
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
	}

	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	// 发送验证码按钮监听
	View.OnClickListener sendVerifyCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The number is not trimmed here, but sendIdentifyingCode trims it before putting it
			// in the request.
			boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText().toString(), tvPhoneNumError);
			if (isNumOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(getActivity());
				// The countdown starts before the request is sent, whatever the server later
				// answers.
				CommonUtils.countDown(getActivity(), btnSendVerifyCode);
				sendIdentifyingCode();
			}
		}
	};

	View.OnClickListener nextStepClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both checks run before any decision, so both error labels can be handled in one tap.
			// Each check is given its own error label.
			boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText().toString().trim(), tvPhoneNumError);
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode.getText().toString().trim(), tvVerifyCodeError);

			// A passing field has its label hidden even when the other field fails, which clears
			// an error left from an earlier tap.
			if (isNumOk)
				tvPhoneNumError.setVisibility(View.GONE);
			if (isCodeOk)
				tvVerifyCodeError.setVisibility(View.GONE);
			if (isNumOk && isCodeOk) {
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(getActivity());
				checkIdentifyingCode();
			}
		}
	};

	private void checkIdentifyingCode() {
		// The dialog shown here is closed by myHandler in the MSG_CODE_RIGHT, MSG_CODE_WRONG and
		// MSG_RESPONSE_NULL cases.
		showLoadingDialog();
		new Thread(checkCodeRunnable).start();
	}

	private void sendIdentifyingCode() {
		new Thread(sendIdentifyingCode).start();
	}

	/**
	 * These are the msg.what values. The SEND_CODE pair comes from sendIdentifyingCode and the
	 * CODE pair from checkCodeRunnable.
	 */
	private final int MSG_SEND_CODE_SUCCESS = 0X01;
	private final int MSG_SEND_CODE_FAIL = 0X02;
	private final int MSG_CODE_RIGHT = 0X03;
	private final int MSG_CODE_WRONG = 0X04;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message can arrive after the fragment is detached, and every case below needs a
			// non-null activity.
			if (getActivity() == null) return;// 界面已离开
			String toastText;
			switch (msg.what) {
			case MSG_SEND_CODE_SUCCESS:
				toastText = ResUtils.getString("send_verify_code_success", getActivity());
				CommonUtils.showToast(getActivity(), toastText);
				break;
			case MSG_SEND_CODE_FAIL:
				// For the fail cases, msg.obj holds the server's message text, which
				// JsonUtils.getMsg extracted.
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
			case MSG_CODE_RIGHT:
				dismissLoadingDialog();
				skipToNext();
				break;
			case MSG_CODE_WRONG:
				dismissLoadingDialog();
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
			case MSG_RESPONSE_NULL:
				dismissLoadingDialog();
				toastText = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), toastText);
				break;
			}
		}
	};

	private void skipToNext() {
		Bundle bundle = new Bundle();
		bundle.putString("phone_num", etPhoneNum.getText().toString().trim());
		bundle.putString("code", etVerifyCode.getText().toString().trim());
		// RETREVE=2 is passed to RetrieveConfirmActivity along with the trimmed phone number and
		// code.
		bundle.putInt("RETREVE", 2);
		CommonUtils.openActivity(getActivity(), RetrieveConfirmActivity.class, bundle);
	}

	Runnable sendIdentifyingCode = new Runnable() {
		@Override
		public void run() {
			String phoneNum = etPhoneNum.getText().toString().trim();
			// "3" is the third argument here, where PhoneRegisterFragment passes "1" for the same
			// builder.
			RequestBody body = SendCodeCons.getSendCodeCons().getSendCodeRequestBody(getActivity(), phoneNum, "3");
			String codeInfo = NetRequest.getRequest().post(getActivity(),
					"https://sdk.example:8888/sdk/android/getsmscode", body);
			Message msg = new Message();
			// A null response maps to MSG_RESPONSE_NULL. Otherwise JsonUtils.getRC picks success
			// or failure, and only failure carries a message.
			if (null != codeInfo) {
				if (JsonUtils.getRC(codeInfo)) {
					msg.what = MSG_SEND_CODE_SUCCESS;
				} else {
					msg.what = MSG_SEND_CODE_FAIL;
					msg.obj = JsonUtils.getMsg(codeInfo);
				}
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
			}
		}
	};

	Runnable checkCodeRunnable = new Runnable() {
		@Override
		public void run() {
			String phoneNum = etPhoneNum.getText().toString().trim();
			String code = etVerifyCode.getText().toString().trim();
			// The second and fifth arguments are empty strings here, where the registration check
			// passes "1" as the last one.
			RequestBody body = CheckCodeCons.getCons().getCheckCodeRequestBody(getActivity(), "", phoneNum, code, "");
			String codeInfo = NetRequest.getRequest().post(getActivity(),
					"https://sdk.example:8888/sdk/android/verifysmscode", body);
			Message msg = new Message();
			if (null != codeInfo) {
				if (JsonUtils.getRC(codeInfo)) {
					msg.what = MSG_CODE_RIGHT;
				} else {
					msg.what = MSG_CODE_WRONG;
					msg.obj = JsonUtils.getMsg(codeInfo);
				}
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
			}
		}
	};

}
