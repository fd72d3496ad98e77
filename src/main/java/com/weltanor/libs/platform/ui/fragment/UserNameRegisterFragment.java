/*
 * Collects a user name and a password entered twice, checks them on the UI thread, then sends a
 * registration request from a background thread and hands the result back through a Handler. The
 * click listener checks the fields and the disclaimer checkbox before calling register, which
 * shows a loading dialog and starts registerRunnable. The runnable sorts the server reply into one
 * of three message codes for myHandler. On success, the handler checks the reply's signature
 * fields and random value before saving the user locally and switching to the login screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.RegisterCons;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.platform.ui.LoginActivity;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.weltanor.libs.utils.SortParams;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameRegisterFragment extends BaseFragment {

	View view = null;
	private TextView btnDisclaimer;
	private Button btnRegisterImmediately;
	/** 用户名 */
	private EditText etUserName;
	/** 密码 */
	private EditText etPassword;
	/** 重复输入新设置的密码 */
	private EditText etPassword2;
	private TextView tvUserNameError;
	private TextView tvPasswordError;
	private TextView tvPasswordError2;
	private CheckBox cbAgree;// 是否同意免责声明

	// 绑定新的手机号开关标识
	public static final boolean NEED_BIND_PWD = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is looked up by name at run time through ResUtils; initViews must run
		// after inflation because it finds every child view inside view.
		int viewId = ResUtils.getLayout("fragment_user_name_register",
				getActivity());
		view = inflater.inflate(viewId, container, false);
		initViews();
		return view;
	}

	private void initViews() {
		int btnDisclaimerId = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer = (TextView) view.findViewById(btnDisclaimerId);
		btnDisclaimer.setOnClickListener(disclaimerClick);
		int btnRegisterImmediatelyId = ResUtils.getId(
				"btnRegisterImmediately", getActivity());
		btnRegisterImmediately = (Button) view
				.findViewById(btnRegisterImmediatelyId);
		btnRegisterImmediately.setOnClickListener(registerImmediatelyClick);
		int etUserNameId = ResUtils.getId("etUserName", getActivity());
		etUserName = (EditText) view.findViewById(etUserNameId);
		int etPasswordId = ResUtils.getId("etPassword", getActivity());
		etPassword = (EditText) view.findViewById(etPasswordId);
		int etPassword2Id = ResUtils.getId("etPassword2", getActivity());
		etPassword2 = (EditText) view.findViewById(etPassword2Id);
		int tvUsernameErrorId = ResUtils.getId("tvUsernameError", getActivity());
		tvUserNameError = (TextView) view.findViewById(tvUsernameErrorId);
		int tvPasswordErrorId = ResUtils.getId("tvPasswordError", getActivity());
		tvPasswordError = (TextView) view.findViewById(tvPasswordErrorId);
		int tvPasswordError2Id = ResUtils.getId("tvPasswordError2",
				getActivity());
		tvPasswordError2 = (TextView) view.findViewById(tvPasswordError2Id);
		int cbAgreeId = ResUtils.getId("cbAgree", getActivity());
		cbAgree = (CheckBox) view.findViewById(cbAgreeId);
	}

	/**
	 * 立即注册
	 */
	View.OnClickListener registerImmediatelyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// All three checks run before any early return, so the error labels are updated on
			// every click even when the disclaimer box is unchecked.
			boolean isNameOk = CommonUtils.checkUserName(
					etUserName.getText().toString().trim(), tvUserNameError);
			boolean isPwdOk = CommonUtils.checkPassword(etPassword.getText()
					.toString().trim(), tvPasswordError);
			boolean isTwoPwdEqulas = CommonUtils.checkTwoPwd(etPassword
					.getText().toString().trim(), etPassword2.getText()
					.toString().trim());

			// Labels are only hidden here; for the name and the first password this block never
			// makes them visible.
			if (isNameOk) {
				tvUserNameError.setVisibility(View.GONE);
			}
			if (isPwdOk) {
				tvPasswordError.setVisibility(View.GONE);
			}
			if (isTwoPwdEqulas) {
				tvPasswordError2.setVisibility(View.GONE);
			} else {
				tvPasswordError2.setVisibility(View.VISIBLE);
				tvPasswordError2.setText("前后输入的密码不一致");
			}
			// The disclaimer check comes after the field checks but before the request, so an
			// unchecked box stops registration even when the input is valid.
			if (!cbAgree.isChecked()) {
				String agreeDisclaimer = ResUtils.getString(
						"please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), agreeDisclaimer);
				return;
			}
			if (isNameOk && isPwdOk && isTwoPwdEqulas) {
				resetErrorTextView();
				// isFastClick blocks a repeated request from quick repeated taps; a rejected click
				// only shows a toast.
				if (CommonUtils.isFastClick()) {
					String dontClickRepeat = ResUtils.getString(
							"please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), dontClickRepeat);
				} else {
					CommonUtils.hideSoftKeyboard(getActivity());
					register();
				}
			}

		}
	};

	/**
	 * 重设错误提示文本和是否提示控件
	 */
	private void resetErrorTextView() {
		tvUserNameError.setVisibility(View.GONE);
		tvPasswordError.setVisibility(View.GONE);
	}

	/**
	 * 《免责声明》
	 */
	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	/**
	 * The loading dialog is shown here and dismissed only in myHandler, which registerRunnable
	 * reaches with exactly one message on each normal path.
	 */
	private void register() {
		showLoadingDialog();
		new Thread(registerRunnable).start();
	}

	/**
	 * These message codes are shared between registerRunnable, which sends them, and myHandler,
	 * which receives them; their values only need to differ.
	 */
	private final int MSG_REGISTER_SUCCESS = 1;
	private final int MSG_REGISTER_FAIL = 2;
	private final int MSG_RESPONSE_NULL = 9;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and may touch views while the network call stays on the worker
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the detached-fragment check, so it is closed even if
			// the screen has already been left.
			dismissLoadingDialog();
			if (getActivity() == null) return;// 界面已离开
			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				String response = msg.obj.toString();
				JSONObject jObect = null;
				// A reply that fails to parse becomes an empty object, so the optString calls
				// below return empty strings instead of throwing.
				try {
					jObect = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					jObect = new JSONObject();
				}
				String sign   = jObect.optString("sign");
				String code   = jObect.optString("code");
				String time   = jObect.optString("time");
				JSONObject data = jObect.optJSONObject("data");
				// Every field of data is copied into a flat string map so that SortParams can put
				// it in order.
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> iterator = data.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					map.put(key, data.optString(key));
				}
				// secret is removed from the map so it is left out of the sorted content; it is
				// used as the signature value in the RSA check and as the data part of the MD5
				// string.
				String secret  = map.remove("secret");
				// verify joins a fixed prefix with code, secret and time in the form
				// code=...&data=...&time=...; its MD5 must equal the reply's sign field.
				String verify = "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"code="+code+"&data="+secret+"&time="+time;
				// The RSA check uses SHA256WithRSA over the fixed prefix plus the sorted remaining
				// data fields.
				boolean isVerify= RSASignature.doCheckalg("SHA256WithRSA", "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+SortParams.sortParams(map),secret,"MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG");
                //验证参数是否正确
				if(isVerify&&MD5.getMD5(verify).equals(sign)&&map.get("random").equals(RegisterCons.getCons().getRandom()))
				{

					// This runs only when all three conditions hold: the RSA check passes, the MD5
					// matches, and random equals the value held by RegisterCons. Otherwise nothing
					// happens and no toast is shown.
					User user = new User();
					user=user.setUserContent(user,response);
					// Name and password are read from the fields again without trimming, so they
					// are not exactly the values sent in the request.
					user.setUserName(etUserName.getText().toString());
					user.setPassword(etPassword.getText().toString());
					user.setRegisgerMode(2);
					DBManager.getManager(getActivity()).saveUser(user, getActivity());
					String registerSuccess = ResUtils.getString("register_success", getActivity());
					CommonUtils.showToast(getActivity(), registerSuccess);
					// Opens the login screen and finishes the current activity, so going back does
					// not return to this form.
					CommonUtils.openActivity(getActivity(), LoginActivity.class);
					getActivity().finish();
					Config.isgother=false;
				}
				break;
			case MSG_REGISTER_FAIL:
				// For failures, msg.obj holds the server's msg text, which is empty when that
				// field is missing.
				CommonUtils.showToast(getActivity(), msg.obj.toString());
				break;
			case MSG_RESPONSE_NULL:
				String serverException = ResUtils.getString("server_exception",
						getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				break;
			}
		};
	};

	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started by register; the input is trimmed here just as in
			// the click checks.
			String name = etUserName.getText().toString().trim();
			String pwd = etPassword.getText().toString().trim();
			RequestBody body = RegisterCons.getCons().getUserNameRegisterRequestBody(getActivity(), name, pwd);
			String response = NetRequest.getRequest().post(getActivity(), "https://sdk-api.example:8888/sdk/android/registeraccount", body);
			LogUtils.e("用户名注册:" + response);
			Message msg = new Message();
			// A null reply maps to MSG_RESPONSE_NULL; otherwise getRC chooses between success,
			// carrying the raw reply, and failure, carrying the server message.
			if (null != response) {
				if (JsonUtils.getRC(response)) {
					msg.what = MSG_REGISTER_SUCCESS;
					msg.obj = response;
				} else {
					msg.what = MSG_REGISTER_FAIL;
					msg.obj = JsonUtils.getMsg(response);
				}
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
			}
		}
	};
}
