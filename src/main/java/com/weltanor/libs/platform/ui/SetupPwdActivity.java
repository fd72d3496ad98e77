/*
 * Lets a user who registers by phone choose a password. The phone number, verification code and an
 * optional bind_user arrive as extras, the two fields are checked on click, and RegisterAsyncTask
 * posts the registration. When the response's rc check passes, the task checks three things: an
 * RSA signature over the data, an MD5 over code, secret and time, and the random value. Only when
 * all three match does it store the user through DBManager and open LoginActivity with the
 * credentials. Back, by key or button, opens RegisterActivity.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.cons.RegisterCons;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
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

/**
 * 输入账号密码注册 (手机号注册设置密码界面)
 * 
 */
public class SetupPwdActivity extends BaseActivity {

	// 服务器签名校验用的公钥
	private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB";

	Context context;

	private TextView tvAccount;
	private EditText etPwd1;
	private TextView tvPwd1Error;
	private EditText etPwd2;
	private TextView tvPwd2Error;

	private String phoneNum;
	private String verifyCode;
	/**
	 * Set only when the bind_user extra is present.
	 */
	private User user;

	private boolean isBind = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int accountRegisterActivityId = ResUtils.getLayout("activity_setup_pwd", this);
		setContentView(accountRegisterActivityId);
		initViews();
		// initViews runs first, because initDatas writes the phone number into tvAccount.
		initDatas(getIntent());
	}

	private void initViews() {
		int tvAccountId = ResUtils.getId("tvAccount", context);
		tvAccount = (TextView) findViewById(tvAccountId);

		int etPwd1Id = ResUtils.getId("etPwd1", context);
		etPwd1 = (EditText) findViewById(etPwd1Id);
		int tvPwd1ErrorId = ResUtils.getId("tvPwd1Error", context);
		tvPwd1Error = (TextView) findViewById(tvPwd1ErrorId);
		int etPwd2Id = ResUtils.getId("etPwd2", context);
		etPwd2 = (EditText) findViewById(etPwd2Id);
		int tvPwd2ErrorId = ResUtils.getId("tvPwd2Error", context);
		tvPwd2Error = (TextView) findViewById(tvPwd2ErrorId);

		int btnRegisterId = ResUtils.getId("btnRegister", context);
		findViewById(btnRegisterId).setOnClickListener(registerClick);

		int ivBackId = ResUtils.getId("ivBack", context);
		findViewById(ivBackId).setOnClickListener(backClick);
	}

	private void initDatas(Intent intent) {
		if (intent == null) {
			return;
		}
		// Without extras, phoneNum and verifyCode stay null and reach the request body builder as
		// null.
		if (intent.getExtras() == null) {
			return;
		}
		if (intent.getExtras().getParcelable("bind_user") != null) {
			user = intent.getExtras().getParcelable("bind_user");
		}
		phoneNum = intent.getExtras().getString("phone_num");
		verifyCode = intent.getExtras().getString("code");
		tvAccount.setText(phoneNum);
	}

	private View.OnClickListener registerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike the recovery screen, these fields are not trimmed, so spaces count as part of
			// the password that is checked and sent.
			boolean isPwd1Ok = CommonUtils.checkPassword(etPwd1.getText().toString(), tvPwd1Error);
			boolean isPwd2Ok = CommonUtils.checkPassword(etPwd2.getText().toString(), tvPwd2Error);
			boolean isTwoPwdEqulas = CommonUtils.checkTwoPwd(etPwd1.getText().toString(), etPwd2.getText().toString());
			if (isPwd1Ok) {
				tvPwd1Error.setVisibility(View.GONE);
			}
			if (isPwd2Ok) {
				tvPwd2Error.setVisibility(View.GONE);
			}
			if (isTwoPwdEqulas) {
				tvPwd2Error.setVisibility(View.GONE);
			} else {
				tvPwd2Error.setVisibility(View.VISIBLE);
				tvPwd2Error.setText("前后输入的密码不一致");
			}
			if (isPwd1Ok && isPwd2Ok && isTwoPwdEqulas) {
				new RegisterAsyncTask().execute("https://sdk.example:8888/sdk/android/registerphone");
			}
		}
	};

	class RegisterAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Read from etPwd1 in doInBackground and kept so that onPostExecute puts the same value
		 * into the Bundle and the saved User.
		 */
		String password = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			password = etPwd1.getText().toString();
			RequestBody requestBody = RegisterCons.getCons().getPhoneRegisterRequestBody(context, phoneNum, verifyCode, password);
			String result = NetRequest.getRequest().post(context, url, requestBody);
			LogUtils.e("注册：" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null result means no response came. A failing rc shows the server's msg and
			// returns before any signature work.
			if (null == result) {
				String serverException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, serverException);
				return;
			}
			if (!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(context, msg);
				return;
			}
			JSONObject jObect = null;
			try {
				jObect = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String sign = jObect.optString("sign");
			String code = jObect.optString("code");
			String time = jObect.optString("time");
			JSONObject dataObject = jObect.optJSONObject("data");
			Map<String, String> data = new HashMap<String, String>();
			for (Iterator<String> iterator = dataObject.keys(); iterator.hasNext();) {
				String key = iterator.next();
				data.put(key, dataObject.optString(key));
			}
			// secret is taken out of the map before sorting, so the RSA check covers every other
			// data field while secret itself serves as the signature. For data {random, uid,
			// secret}, the signed text is the key followed by sortParams of {random, uid}.
			String secret = data.remove("secret");
			// The MD5 input joins the key, code, secret and time in a fixed order. For example,
			// with code 200, secret s and time t, the string is key + "code=200&data=s&time=t",
			// and its hash must equal sign.
			String signStr = SERVER_PUBLIC_KEY + "code=" + code + "&data=" + secret + "&time=" + time;
			// 验证签名
			boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
					SERVER_PUBLIC_KEY + SortParams.sortParams(data), secret, SERVER_PUBLIC_KEY);
			// 签名校验、SIGN比对和random比对都通过才算注册成功
			if (isVerify && MD5.getMD5(signStr).equals(sign)
					&& data.get("random").equals(RegisterCons.getCons().getRandom())) {
				// Reached only when all three checks pass; otherwise the task ends without a
				// message and with the dialog already dismissed.
				Bundle obj = new Bundle();
				obj.putString("userName", phoneNum);
				obj.putString("password", password);

				User qingUser = new User();
				// setUserContent fills the user from the raw response, and then the name, the
				// password and registration mode 2 are written over it.
				qingUser = qingUser.setUserContent(qingUser, result);
				qingUser.setUserName(phoneNum);
				qingUser.setPassword(password);
				qingUser.setRegisgerMode(2);

				// The user is saved locally before LoginActivity opens with the same credentials.
				DBManager.getManager(context).saveUser(qingUser, context);
				String registerSuccess = ResUtils.getString("register_success", context);
				CommonUtils.showToast(context, registerSuccess);
				CommonUtils.openActivity(context, LoginActivity.class, obj);
				finish();
			}
		}
	}

	// 返回按钮监听
	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns to RegisterActivity instead of only finishing, and onBackPressed does the
			// same.
			CommonUtils.openActivity(context, RegisterActivity.class);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		CommonUtils.openActivity(context, RegisterActivity.class);
		super.onBackPressed();
	}
}
