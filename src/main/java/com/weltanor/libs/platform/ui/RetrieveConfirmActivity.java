/*
 * Lets the user set a new password after a phone-based recovery step. The phone number and code
 * arrive as intent extras, the click handler checks both password fields, and resetPassword posts
 * the reset on a background thread. That thread reports back through myHandler with
 * MSG_RESET_SUCCESS, MSG_RESET_FAIL or 9 when no response came. On the main thread the handler
 * dismisses the loading dialog, then either opens LoginActivity with the new credentials or shows
 * a toast. Leaving by the back key or the back button reopens FindPwdByPhoneActivity.
 */
package com.weltanor.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.cons.FindPasswordCons;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

/**
 * 找回密码
 * 
 */
public class RetrieveConfirmActivity extends BaseActivity {

	private Context context;

	private TextView tvAccountName;
	private EditText etNewPwd;
	private TextView tvPwdError1;
	private EditText etNewPwd2;
	private TextView tvPwdError2;
	private Button btnConfirm;
	/**
	 * Filled from the "phone_num" extra in initData and stays null if the intent carries no
	 * extras; it is passed unchanged into the reset request body.
	 */
	String phoneNum = null;
	/**
	 * Filled from the "code" extra in initData, under the same null rule as phoneNum.
	 */
	String code = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int retrieveConfirmActivityId = ResUtils.getLayout("activity_retrieve_confirm", context);
		setContentView(retrieveConfirmActivityId);
		// initViews must run first, because initData writes the phone number into tvAccountName.
		initViews();
    	initData();
	}

	private void initData() {
		Intent intent = getIntent();
    	if(intent.getExtras()!=null){
    		phoneNum = intent.getExtras().getString("phone_num");
    		code=intent.getExtras().getString("code");
			tvAccountName.setText(phoneNum);
    	}
	}

	private void initViews() {
		int tvAccountNameId = ResUtils.getId("tvAccountName", context);
		tvAccountName = (TextView) findViewById(tvAccountNameId);
		int etNewPwdId = ResUtils.getId("etNewPwd", context);
		etNewPwd = (EditText) findViewById(etNewPwdId);
		int etNewPwd2Id = ResUtils.getId("etNewPwd2", context);
		etNewPwd2 = (EditText) findViewById(etNewPwd2Id);
		int tvNewPwdErrorId = ResUtils.getId("tvNewPwdError", context);
		tvPwdError1 = (TextView) findViewById(tvNewPwdErrorId);
		int tvNewPwdError2Id = ResUtils.getId("tvNewPwdError2", context);
		tvPwdError2 = (TextView) findViewById(tvNewPwdError2Id);
		int btnCofirmId = ResUtils.getId("btnCofirm", context);
		btnConfirm = (Button) findViewById(btnCofirmId);
		btnConfirm.setOnClickListener(checkAndConfirm);
		int btnBackId = ResUtils.getId("btnBack", context);
		btnBack= (ImageView) findViewById(btnBackId);
		btnBack.setOnClickListener(backClick);
	}

	/**
	 * 检查两个密码：1为密码格式，2为两个密码是否相同
	 */
	View.OnClickListener checkAndConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are trimmed before checking, so leading or trailing spaces never become
			// part of the password. Each check gets its own error view, and this method hides a
			// view only when its check passes.
			boolean isPwdOk = CommonUtils.checkPassword(etNewPwd.getText().toString().trim(), tvPwdError1);
			boolean isPwd2Ok = CommonUtils.checkPassword(etNewPwd2.getText().toString().trim(), tvPwdError2);
			boolean isTwoPwdEqulas = CommonUtils.checkTwoPwd(etNewPwd.getText().toString().trim(), etNewPwd2.getText()
					.toString().trim());
			if (isPwdOk) {
				tvPwdError1.setVisibility(View.GONE);
			}
			if (isPwd2Ok) {
				tvPwdError2.setVisibility(View.GONE);
			}
			// The mismatch text is written into tvPwdError2 and overrides whatever the second
			// field's format check left there. For example, "abc123" and "abc124" can both pass
			// the format check and still show the mismatch message.
			if (isTwoPwdEqulas) {
				tvPwdError2.setVisibility(View.GONE);
			} else {
				tvPwdError2.setVisibility(View.VISIBLE);
				tvPwdError2.setText("前后输入的密码不一致");
			}
			
			// The reset starts only when all three checks pass; any earlier error text is hidden
			// and the keyboard is closed first.
			if(isPwdOk&&isPwd2Ok&&isTwoPwdEqulas){
				resetErrorTextView();
				CommonUtils.hideSoftKeyboard(context);
				resetPassword();
			}
		}
	};

	/**
	 * These are the message codes resetRunnable sends to myHandler; the literal 9 used in both
	 * places marks a null server response.
	 */
	protected static final int MSG_RESET_SUCCESS = 1;
	protected static final int MSG_RESET_FAIL = 2;

	/**
	 * The dialog is shown on the UI thread before the network thread starts, and myHandler
	 * dismisses it for every message it handles.
	 */
	private void resetPassword() {
		showLoadingDialog();
		new Thread(resetRunnable).start();
	}

	private void resetErrorTextView() {
		tvPwdError1.setVisibility(View.GONE);
		tvPwdError2.setVisibility(View.GONE);
	}

	/**
	 * Created with the default constructor on the main thread, so it binds to that thread's looper
	 * and handleMessage runs where views and toasts may be touched.
	 */
	@SuppressLint("HandlerLeak") Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case MSG_RESET_SUCCESS:
				String modifySuccess = ResUtils.getString("modify_success", context);
				CommonUtils.showToast(context, modifySuccess);
				// This is the Bundle holding userName and password that resetRunnable built; it is
				// forwarded to LoginActivity.
				Bundle obj = (Bundle) msg.obj;
				CommonUtils.openActivity(context, LoginActivity.class, obj);
				finish();
				break;
			case MSG_RESET_FAIL:
				String modifyFailed = ResUtils.getString("modify_failed", context);
				CommonUtils.showToast(context, modifyFailed);
				break;
			case 9: // 服务器无响应
				String serverException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, serverException);
				break;
			default:
				break;
			}
		};
	};

	Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			// The second field's value is sent; the click handler starts the reset only after
			// checkTwoPwd accepts both trimmed values.
			String password = etNewPwd2.getText().toString().trim();
			RequestBody resetRequestBody = FindPasswordCons.getCons().getResetRequestBody(context,
					phoneNum,code,password);
			String result=NetRequest.getRequest().post(context, "https://sdk.example:8888/sdk/android/resetpassword", resetRequestBody);
			Message msg = new Message();
			Bundle obj = null;
			// A null result is reported as code 9, otherwise getRC chooses between success and
			// failure.
			if (null != result) {
				if (JsonUtils.getRC(result)) {
					msg.what = MSG_RESET_SUCCESS;
					obj = new Bundle();
					obj.putString("userName", phoneNum);
					obj.putString("password", password);
					msg.obj = obj;
				} else {
					msg.what = MSG_RESET_FAIL;
					msg.obj=JsonUtils.getMsg(result);
				}
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(9);
			}

		}
	};
	
	@Override
	public void onBackPressed() {
		// Reopens FindPwdByPhoneActivity before the default back handling finishes this screen.
		backOrCancel();
		super.onBackPressed();
	}
	
	View.OnClickListener backClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			backOrCancel();
			finish();
		}
	};
	
	private void backOrCancel() {
		CommonUtils.hideSoftKeyboard(context);
		CommonUtils.openActivity(context, FindPwdByPhoneActivity.class);
	}
}
