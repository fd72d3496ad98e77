/*
 * Binds a phone number to the user passed in the host activity's intent as "bind_user". Three
 * AsyncTasks run in order. SendVerifyAsyncTask requests an SMS code, and CheckVerifyAsyncTask
 * checks the entered code. Only when that response passes the RSA, MD5 and random checks does it
 * start BindAsyncTask, which saves the phone on the user and then closes or opens login depending
 * on Config.BIND. Every onPostExecute stops early when the fragment is detached, the result is
 * null, or JsonUtils.getRC reports failure, and views are found by resource name through ResUtils.
 */
package com.weltanor.libs.platform.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.BindCons;
import com.weltanor.libs.cons.CheckCodeCons;
import com.weltanor.libs.cons.SendCodeCons;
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
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragement extends BaseFragment {
	/**
	 * Stays null when the intent carries no extras, yet CheckVerifyAsyncTask and BindAsyncTask
	 * read its name, uid and token without checking.
	 */
	User user = null;
	/**
	 * Set in onCreateView before initViews, which finds every child through it.
	 */
	View view = null;
	private Button btnSendVerifyCode;
	private Button btnBindImmediately;
	private TextView btnDisclaimer;

	private EditText etPhoneNum;
	private EditText etVerifyCode;
	private CheckBox cbAgree;

	private TextView tvPhoneNumError;
	private TextView tvVerifyCodeError; 

	//从所在Activity的Intent中读取要绑定的用户
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so user is loaded before any button exists.
		initData(getActivity().getIntent());
	}

	private void initData(Intent intent) {
		if(intent != null && intent.getExtras() != null) {
			user = intent.getExtras().getParcelable("bind_user");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//获取布局ID
		int viewId = ResUtils.getLayout("fragment_phone_bind", getActivity());
		//获取该fragment的布局
		view =	inflater.inflate(viewId, container, false);
		//初始化所有视图
		initViews(savedInstanceState);
		return view;
	}


	/**
	 * The listener fields used here are already set, since field initialisers run when the
	 * fragment is constructed.
	 */
	private void initViews(Bundle savedInstanceState) {
		//获取相应控件的ID， 并通过view对象（该对象是该fragment的布局View对象）调用findViewById()方法获得该视图对象的实例
		int cbAgreeId = ResUtils.getId("cbAgree", getActivity());
		cbAgree = (CheckBox) view.findViewById(cbAgreeId);
		//获取输入手机号的EditText
		int etBindPhoneNumId = ResUtils.getId("etBindPhoneNum", getActivity());
		etPhoneNum = (EditText) view.findViewById(etBindPhoneNumId);		
		//获取输入验证码的EditText
		int etVerifyCodeId = ResUtils.getId("etVerifyCode", getActivity());
		etVerifyCode = (EditText) view.findViewById(etVerifyCodeId);	
		//获取电话号码是否有错的提示TextView， 以便当输入不正常时，进行相应的提示文本数据显示
		int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError", getActivity());
		tvPhoneNumError = (TextView) view.findViewById(tvPhoneNumErrorId);
		//获取验证码是否正确的提示 TextView， 以便当输入验证码不正确时显示错误提示
		int tvVerifyCodeErrorId = ResUtils.getId("tvVerifyCodeError", getActivity());
		tvVerifyCodeError = (TextView) view.findViewById(tvVerifyCodeErrorId);	
		//获取发送验证码的Button， 并为其添加点击事件的监听（当点击该按钮时进行网络请求）
		int btnSendVerifyCodeId = ResUtils.getId("btnSendVerifyCode", getActivity());
		btnSendVerifyCode = (Button) view.findViewById(btnSendVerifyCodeId);
		btnSendVerifyCode.setOnClickListener(sendVerifyCode);
		//获取立即绑定的Button， 添加执行绑定操作的监听事件
		int btnRegisterImmediatelyId = ResUtils.getId("btnRegisterImmediately", getActivity());
		btnBindImmediately = (Button) view.findViewById(btnRegisterImmediatelyId);
		btnBindImmediately.setOnClickListener(bindImmediatelyClick);
		//获取免责申明的TextView，添加监听事件
		int btnDisclaimerId = ResUtils.getId("btnDisclaimer", getActivity());
		btnDisclaimer= (TextView) view.findViewById(btnDisclaimerId);
		btnDisclaimer.setOnClickListener(disclaimerClick);
	}

	//为获取验证码的按钮添加事件监听，点击时调用该事件
	//验证手机号码，成功后再进行验证码请求
	View.OnClickListener sendVerifyCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//获取到用户输入的手机号        
			String phone = etPhoneNum.getText().toString();
			//检测手机号是否正确
			boolean isNumOK = CommonUtils.checkPhoneNum(phone, tvPhoneNumError);
			// Only a number accepted by checkPhoneNum clears both error views and sends the
			// request.
			if(isNumOK) {
				resetErrorTextView();
				sendIdentifyingCode();
			}
		}
	};

	//点击免责申明的文字显示的监听事件
	View.OnClickListener disclaimerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.showDisclaimerDialog(getActivity());
		}
	};

	/**
	 * Clears any earlier error on either field once input has passed its checks.
	 */
	private void resetErrorTextView() {
		tvPhoneNumError.setVisibility(View.GONE);
		tvVerifyCodeError.setVisibility(View.GONE);
	}

	/**
	 * <p>向手机发送验证码
	 */
	private void sendIdentifyingCode() {
		new SendVerifyAsyncTask().execute("https://api.example:8888/sdk/android/getsmscode");
	}

	/**
	 * Posts the typed number with the fixed value "2" to the URL given as params[0], and verifies
	 * the signed reply.
	 */
	class SendVerifyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String sendVerifyUrl = params[0];
			// Read again at run time, so the number sent is whatever the field holds when the task
			// runs.
			String phoneNum = etPhoneNum.getText().toString();
			RequestBody body = SendCodeCons.getSendCodeCons().getSendCodeRequestBody(getActivity(), phoneNum, "2");
			String response = NetRequest.getRequest().post(getActivity(), sendVerifyUrl, body);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("发送验证码："+result);
			// Stops before any resource lookup when the fragment has left its activity.
			if (getActivity() == null) return;// 界面已离开
			if(null == result) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				return;
			}
			if(!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(getActivity(), msg);
				return;
			}
			//发送成功才进行倒计时
			CommonUtils.countDown(getActivity(), btnSendVerifyCode);
			//解析返回的json（同时检验消息）
			JSONObject jObect = null;
			// Parsing only happens after getRC has accepted the same text.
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

			// The MD5 input is a fixed prefix followed by "code=...&data=...&time=...". For
			// example, code "0", secret "abc" and time "123" give prefix +
			// "code=0&data=abc&time=123", and its MD5 must equal the reply's "sign" field.
			String verify = "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"code="+code+"&data="+secret+"&time="+time;
			// Checks with SHA256WithRSA over the fixed prefix + "random=" + random, passing secret
			// as the signature argument and the fixed string as the last argument.
			boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA", "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"random="+random, secret, "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG");
			// All three checks must hold for the success toast, and random must equal
			// SendCodeCons.getRandom(). The countdown has already started whether or not they
			// pass.
			if(isVerify
					&& MD5.getMD5(verify).equals(sign)
					&& random.equals(SendCodeCons.getSendCodeCons().getRandom())) {
				String sendCodeSuccess = ResUtils.getString("send_verify_code_success", getActivity());
				CommonUtils.showToast(getActivity(), sendCodeSuccess);
			}
		}
	}

	/**
	 * <p>点击立即绑定手机号时触发的点击事件：
	 * 检查手机或者验证码是否正确； 如果有问题，作相应的提示
	 */
	View.OnClickListener bindImmediatelyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are checked before either result is used, so each error view is updated
			// in the same tap.
			String phoneNum = etPhoneNum.getText().toString();
			boolean isNumOK = CommonUtils.checkPhoneNum(phoneNum, tvPhoneNumError);		

			String verifyCode = etVerifyCode.getText().toString();
			boolean isCodeOk = CommonUtils.checkIdentifyingCode(verifyCode, tvVerifyCodeError);
			if(isNumOK) {
				tvPhoneNumError.setVisibility(View.GONE);
			}

			if(isCodeOk) {
				tvVerifyCodeError.setVisibility(View.GONE);
			}

			//检测用户是否同意该申明
			if(!cbAgree.isChecked()) {
				String agreeDisclaimer = ResUtils.getString("please_agree_disclaimer", getActivity());
				CommonUtils.showToast(getActivity(), agreeDisclaimer);
				return;
			}

			if(isNumOK && isCodeOk) {
				resetErrorTextView();
				// A fast repeat tap only shows a toast, which keeps a second CheckVerifyAsyncTask
				// from starting.
				if(CommonUtils.isFastClick()) {
					String dontClickRepeat = ResUtils.getString("please_do_not_click_repeat", getActivity());
					CommonUtils.showToast(getActivity(), dontClickRepeat);
				} else {	
					//隐藏键盘
					CommonUtils.hideSoftKeyboard(getActivity());
					//执行验证码验证，验证通过后再执行绑定
					new CheckVerifyAsyncTask().execute("https://api.example:8888/sdk/android/verifysmscode");					
				}
			}
		}
	};


	/**
	 * <p>检查验证码是否正确AsyncTask
	 * <p>注意在后台处理中是不能做有关ui的处理的
	 */
	class CheckVerifyAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// Dismissed in onPostExecute before the detach check, so the dialog closes even when
			// the activity is gone.
			showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String checkVerifyUrl = params[0];
			String phoneNum = etPhoneNum.getText().toString();
			String code = etVerifyCode.getText().toString();
			// Needs user to be non-null, which holds only when the intent carried "bind_user".
			RequestBody body = CheckCodeCons.getCons().getCheckCodeRequestBody(getActivity(), user.getUserName(), phoneNum, code, "2");
			String response = NetRequest.getRequest().post(getActivity(), checkVerifyUrl, body);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("手机号绑定的检查验证的返回信息 ="+result);
			dismissLoadingDialog();
			if (getActivity() == null) return;// 界面已离开
			if(null == result) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				return;
			}
			if(!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(getActivity(), msg);
				return;
			}
			//处理数据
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

			String verify = "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"code="+code+"&data="+secret+"&time="+time;
			boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA", "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG"+"random="+random, secret, "MIGfMA0GCSwGZJk0NVJFWKWTM6QCBUOMqBWKmYOEt577gaE5vUhWnfii5Txjr4oMvtFWeJJW9/lub7kii8G5zelSrA4Tnlfe73UHIrsmd6L8yJBZWHMTUeTaDdwSIBDGKSBB9qwVgHridFa0MqAgcuumG/D7kMXp0OjTjqaMAZ6hhrDDpua5OiRg/NfAV64NQSFeEnF/a9vb3OfEkGHISZAG");
			// Same three checks as for sending the code, but random is compared with
			// CheckCodeCons.getRandom().
			if(isVerify
					&& MD5.getMD5(verify).equals(sign)
					&& random.equals(CheckCodeCons.getCons().getRandom())) {
				
				// Constructed here on the UI thread, so BindAsyncTask's field initialisers capture
				// the phone and code as they stood when verification passed.
				new BindAsyncTask().execute("https://api.example:8888/sdk/android/bindphone");
			} 
		}
	}
	
	/**
	 * Sends the captured phone and code with the user's name, uid and token. On success it stores
	 * the phone on the user, saves the user through DBManager, and leaves the screen.
	 */
	private class BindAsyncTask extends AsyncTask<String, Void, String> {
		String phoneNum = etPhoneNum.getText().toString();
		String verifyCode = etVerifyCode.getText().toString();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String bindUrl = params[0];			
			RequestBody body = BindCons.getCons().getBindPhoneRequestBody(getActivity(), phoneNum, user.getUserName(), user.getUid(), verifyCode, user.getToken());
			String response = NetRequest.getRequest().post(getActivity(), bindUrl, body);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtils.e("绑定手机号完毕后返回的信息 ="+result);
			dismissLoadingDialog();
			if (getActivity() == null) return;// 界面已离开
			if(null == result) {
				String serverException = ResUtils.getString("server_exception", getActivity());
				CommonUtils.showToast(getActivity(), serverException);
				return;
			}
			if(!JsonUtils.getRC(result)) {
				String msg = JsonUtils.getMsg(result);
				CommonUtils.showToast(getActivity(), msg);
			} else {
				// Set before saveUser so the stored record carries the newly bound number.
				user.setPhone(phoneNum);
				DBManager.getManager(getActivity()).saveUser(user, getActivity());
				
				String bindSuccess = ResUtils.getString("bind_success", getActivity());
				CommonUtils.showToast(getActivity(), bindSuccess);
				
				//绑定成功后根据绑定入口决定直接结束该Activity，或者跳转到登录界面
				if(Config.BIND == Config.BIND_PAY) {
					getActivity().finish();
				} else {
					CommonUtils.openActivity(getActivity(), LoginActivity.class);
					getActivity().finish();
				}
			}
		} 
		 
	}
	
}
