/*
 * Runs the account login screen. The username and password fields are filled from the first saved
 * account or from intent extras. A non-cancelable loading dialog then counts down about two
 * seconds before posting to a Handler that starts the network login, unless the user taps change
 * account. The login runs in an AsyncTask that posts the credentials, parses the JSON reply and
 * requires an RSA check, an MD5 digest and a random value to match before building the user
 * objects. Accounts without a phone get a bind-or-later dialog; success stores the user, calls the
 * login callback and finishes all activities.
 */
package com.weltanor.libs.platform.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.adapter.UserListAdapter;
import com.weltanor.libs.callback.QLoginCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.LoginCons;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.entity.QUser;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.net.NetUtils;
import com.weltanor.libs.platform.ActivityStackManager;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.weltanor.libs.utils.SortParams;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static Config flags isgother, isLogout and isComeMainLoginActivity decide whether entering
 * this screen starts the auto-login countdown.
 */
public class LoginActivity extends BaseActivity{

	Context context;
	
	private EditText etUserName,etPwd;
	
	private TextView tvUserNameError,tvPwdError;

	private ImageView btnSpinner;
	
	LinearLayout llUserList;

	
	/**
	 * Set when an account is picked from the dropdown, then replaced in doInBackground by a fresh
	 * User; handleLoginSuccess saves and reports whatever this holds at that point.
	 */
	private User user;
	
	/**
	 * True from onPreExecute until onPostExecute; while it is set, cancleLogin shows a toast
	 * instead of reporting onCancel.
	 */
	private boolean isLogining = false;
	
	/**
	 * Set by the change account button; the countdown task reads it on its next tick and stops
	 * without logging in.
	 */
	private boolean ischangeaccount = false;	//判断是否点击切换账号的状态
	
	/**
	 * Copied from Config.loginCallback in onCreate; both success and cancel paths call it without
	 * a null check.
	 */
	private QLoginCallback loginCallback = null;
	
	private PopupWindow userListWindow;

	List<User> users = null;
	
	QUser qUser = null;
	
	/**
	 * Countdown ticks; showUserLoadingDialog resets it to 2 before each countdown.
	 */
	private int wait_time = 3;
	
	/**
	 * Non-null while a countdown is pending; the timer task sets it back to null when it stops.
	 */
	private Timer timer_prog;
	
	/**
	 * Credentials that loginHandler passes to login, taken from the saved account, intent extras
	 * or the trimmed text fields, whichever was written last.
	 */
	private String weltanor_userName,weltanor_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		int resId = ResUtils.getLayout("activity_login",this);
		
		setContentView(resId);
		
		 // Runs first because initUsers and initLogin may start a countdown that ends in the
		 // callback.
		 setLoginCallback();
		
		// Views must exist before initUsers and initLogin write into the fields or hide the
		// spinner.
		initViews();
		
		initUsers();
		
		// Extras override the saved account and may start a second countdown;
		// showUserLoadingDialog cancels the earlier one, so only one login fires.
		initLogin(getIntent());
		
	}

	private void setLoginCallback() {
		this.loginCallback = Config.loginCallback;
	}

	private void initViews() {

		int etLoginUserNameId = ResUtils.getId("etLoginUserName", context);
		
		etUserName = (EditText) findViewById(etLoginUserNameId);
		
		int etLoginPwdId = ResUtils.getId("etLoginPwd", context);
		
		etPwd = (EditText) findViewById(etLoginPwdId);
		
		int btnSpinnerId = ResUtils.getId("btnSpinner", context);

		btnSpinner = (ImageView) findViewById(btnSpinnerId);
		
		btnSpinner.setOnClickListener(spinnerClick);
		
		int llUserListId = ResUtils.getId("llUserList", context);
		
		llUserList = (LinearLayout) findViewById(llUserListId);
		
		int tvUsernameErrorId = ResUtils.getId("tvUsernameError", context);
		
		tvUserNameError = (TextView) findViewById(tvUsernameErrorId);
		
		int tvPwdErrorId = ResUtils.getId("tvPwdError", context);
		
		tvPwdError = (TextView) findViewById(tvPwdErrorId);
		
		int btnLoginId = ResUtils.getId("btnLogin", context);
		
		findViewById(btnLoginId).setOnClickListener(loginClick);
		
		int btnQuickRegisterId = ResUtils.getId("btnQuickRegister", context);
		
		findViewById(btnQuickRegisterId).setOnClickListener(quickRegisterClick);
		
		int btnForgotPwdId = ResUtils.getId("btnForgotPwd", context);
		
		findViewById(btnForgotPwdId).setOnClickListener(forgetPwdClick);
		
		//登录返回键
		int backId = ResUtils.getId("ivLoginBack", context);
		
		findViewById(backId).setOnClickListener(backClick);
	}
	
	private void initUsers() {
		
		// The same list backs the dropdown adapter and shrinks when an account is deleted.
		users = DBManager.getManager(context).getAllUsers(context);
		
		// Example: one saved account with isgother, isLogout and isComeMainLoginActivity all false
		// starts the countdown. isgother true is cleared and skips it, as does
		// isComeMainLoginActivity true.
		if (users.size() > 0) {
			
			User user = users.get(0);
			
			etUserName.setText(user.getUserName());
			
			etPwd.setText(user.getPassword());

			weltanor_userName = user.getUserName();
			weltanor_password = user.getPassword();
			
			if(Config.isgother){
				Config.isgother = false;
				return;
			}
			
			if(!Config.isLogout){
					if(Config.isComeMainLoginActivity){
						Config.isComeMainLoginActivity = false;
					}else{
						showUserLoadingDialog();
					}
			}
				
		} else {
			
			// With no saved accounts there is nothing to pick, so the dropdown button is hidden.
			btnSpinner.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Reused instances run the same extras-driven auto-login as a fresh onCreate.
		initLogin(intent);
	}
	
	private void initLogin(Intent intent){
		// Only an intent carrying extras changes the fields; a missing key gives null from
		// getString.
		if(intent!= null && intent.getExtras() != null){
			
			
			weltanor_userName = intent.getExtras().getString("userName");
			weltanor_password = intent.getExtras().getString("password");
			etUserName.setText(weltanor_userName);
			etPwd.setText(weltanor_password);

			// The flag is cleared on the first check, so any later check in the same pass sees
			// false.
			if(Config.isgother){
				Config.isgother = false;
				return;
			}

			showUserLoadingDialog();
		}
	}
	
	private UserListAdapter adapter = null;
	
	/**
	 * Rebuilt on every spinner tap and needs adapter set beforehand; the width copies llUserList
	 * so the list lines up under it.
	 */
	private void initPoupwindow() {	

		int pwWidth = llUserList.getWidth();

		ListView userListView = new ListView(this);

		userListView.setCacheColorHint(0);

		// A focusable popup with a background drawable closes when touched outside.
		userListWindow = new PopupWindow(userListView,pwWidth, LinearLayout.LayoutParams.WRAP_CONTENT,true);
		
		userListWindow.setOutsideTouchable(true);

		int grayBgId = ResUtils.getDrawable("btn_gray_bg",context);
		
		userListWindow.setBackgroundDrawable(getResources().getDrawable(grayBgId));
		
		userListView.setAdapter(adapter);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes users, the same list the adapter was built from.
				user = users.get(position);

				etUserName.setText(user.getUserName());

				etPwd.setText(user.getPassword());

				userListWindow.dismiss();
			}
		});

		adapter.setOnDeleteListener(new UserListAdapter.ManageUsersInterface() {

			@Override
			public void delete(final User user) {

				int styleId = ResUtils.getStyle("MyDisclaimerDialogStyle",context);

				final Dialog dialog = new Dialog(context,styleId);
				
				dialog.setCancelable(false);

				int layoutId = ResUtils.getLayout("delete_user_item",context);

				View view = LayoutInflater.from(context).inflate(layoutId,null);
				
				dialog.setContentView(view);

				int btnDeleteConfirmId = ResUtils.getId("btnDeleteConfirm",context);
				
				view.findViewById(btnDeleteConfirmId).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								int delete = DBManager.getManager(context).deleteUser(user);

								// Memory and views change only when the database reports at least
								// one deleted row.
								if (delete > 0) {

									users.remove(user);

									adapter.notifyDataSetChanged();
									
									String userName = etUserName.getText().toString();

									// The fields are cleared only when the deleted account is the
									// one currently shown.
									if (user.getUserName().equals(userName)) {
										
										etUserName.setText("");
										etPwd.setText("");
									}

									// After the last account goes, the popup closes and the
									// spinner hides, matching the empty case of initUsers.
									if (users.size() == 0) {
										
										userListWindow.dismiss();
										btnSpinner.setVisibility(View.GONE);
									}
								}

								dialog.dismiss();
							}
						});
				int btnCancelId = ResUtils.getId("btnCancel", context);
				view.findViewById(btnCancelId).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
	}
	public View.OnClickListener spinnerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A new adapter on each tap so the popup reflects the current users list.
			adapter = new UserListAdapter(context, users);

			initPoupwindow();

			userListWindow.showAsDropDown(llUserList, 0, 0);
		}
	};
	
	View.OnClickListener loginClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			weltanor_userName = etUserName.getText().toString().trim();
			
			weltanor_password = etPwd.getText().toString().trim();
			
			// Both checks run, each with its own error view, so two errors can be reported at
			// once.
			boolean isNameOk = CommonUtils.checkUserName(weltanor_userName, tvUserNameError);
			
			boolean isPwdOk = CommonUtils.checkPassword(weltanor_password, tvPwdError);
			
			if(isNameOk) {
				
				tvUserNameError.setVisibility(View.GONE);
			}
			
			if(isPwdOk) {
				
				tvPwdError.setVisibility(View.GONE);
			}
			
			// The countdown starts only when both inputs pass.
			if(isNameOk&&isPwdOk) {
				
					resetErrorTextView();
					
					CommonUtils.hideSoftKeyboard(context);
					
					showUserLoadingDialog();
			}
			
			
		}
	};
	
	private void resetErrorTextView() {
		
		tvUserNameError.setVisibility(View.GONE);
		
		tvPwdError.setVisibility(View.GONE);
	}
	
	/**
	 * Created on the main thread, so message 0 sent from the Timer thread brings login, and with
	 * it AsyncTask.execute, back to that thread; the credentials are read at delivery time.
	 */
	private Handler loginHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
					login(weltanor_userName,weltanor_password);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 普通登录
	 * @param userName
	 * @param password
	 */
	private void login(String userName, String password) {
		
		LogUtils.e("登录的账号 ="+userName);

		// Offline, only a toast is shown and no request task starts.
		if(NetUtils.checkConnected(context)){
			
			new LoginAsyncTask().execute("https://sdk.example:8888/gamesdk/android/login",userName,password);
			
		} else {
			
			String noNetwork = ResUtils.getString("no_network", context);
			CommonUtils.showToast(context,noNetwork);
		}
	}
	
	/**
	 * Parameters are, in order, URL, user name and password; the result is the raw response body.
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLogining = true;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String loginUrl = params[0];
			
			String userName = params[1];
			
			String password = params[2];
			
			// The User built here is the one later filled from the reply, saved and set as the
			// current user.
			user =  setUserParames(userName, password);
			
			RequestBody body = LoginCons.getCons().getLoginRequestBody(context,
					user);
			
			// A null result is reported in onPostExecute as a server exception.
			String response = NetRequest.getRequest().post(context, loginUrl, body);

			return response;
		}

		
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			// 手用用户数据处理
			LogUtils.e("普通登录的返回 ="+result);
			// Dismissing and clearing the flags before the checks means every outcome closes the
			// dialog and allows back again.
			dismissLoadingDialog();
			isLogining = false;
			ischangeaccount = false;
			
			if (null == result) {
				
				String serverException = ResUtils.getString("server_exception", context);
				CommonUtils.showToast(context, serverException);
				return;
			}
			
			// When getRC reports failure, the server's message is shown as a toast.
			if(!JsonUtils.getRC(result)){
				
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
			
			JSONObject data = jObect.optJSONObject("data");
			
			// Every data field is copied as a string; secret is then removed, so the sorted fields
			// used in the RSA check exclude it.
			Map<String, String> map = new HashMap<String, String>();
			
			Iterator<String> it = data.keys();
			
			while(it.hasNext()){
				
				String key = it.next();
				
				String value = data.optString(key);
				
				map.put(key, value);
			}
			
			// secret serves as the signature in the RSA check and is also joined into the digest
			// string.
			String secret = map.remove("secret");
			
			//RSA 验证
			String verify = "MIGfMA0GCSqNSPw4NTVZLSJLF3DZPTPLrHUQaIPWd836pmI1tYuCczam8Fbsu1yDomAXgWJJ3/mjx1lrq0B9jeoAuA2Lmiyb41KZAongk7D4aUTGINNFArNlQsbZSIZNZJHV6jxDpNcgrUt4TpExbssnA/K9oMAc7SzRndtYZO2fspCFpak8MgUc/VnVD89XSDSsTyD/s0ae6WnYlIASNGGDjjrl=" + code+"&data="+secret+"&time="+time;
			
			// The check receives the SHA256WithRSA name, the constant prefix joined to the sorted
			// remaining fields, secret and the key string.
			boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB"
					+ SortParams.sortParams(map), secret,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB");

		    // The digest covers the prefix plus code, secret and time. Example: code "1" and time
		    // "100" give prefix+"1&data="+secret+"&time=100", whose MD5 must equal sign.
		    String mD5 = MD5.getMD5(verify);

		    
			// All three must hold, and random must equal the value LoginCons holds for this
			// request; any mismatch returns without a toast.
			if (!isVerify||!mD5.equals(sign)||!map.get("random").equals(LoginCons.getCons().getRandom())) return ;
			
				
				// The raw reply fills the local user and also builds the QUser passed to the
				// callback.
				user = user.setUserContent(user,result);
				qUser = user.setQUser(result);
				
				LogUtils.e("登录完毕回调的用户信息 ="+user+"");

				LogUtils.e("登录完毕返回的用户信息 ="+qUser+"");

				
			// An empty or null phone leads to the bind prompt; otherwise login completes at once.
			if (TextUtils.isEmpty(user.getPhone()))
				showSelectDialog(user);
			else handleLoginSuccess();
			
		}
		
		
	}
	
	/**
	 * 弹出选择框
	 * @param user
	 */
	private void showSelectDialog(final User user) {
		
		
		int viewId = ResUtils.getLayout("guest_select_dialog", context);
		
		View view = LayoutInflater.from(context).inflate(viewId, null);
		
		int MyDisclaimerDialogStyleId = ResUtils.getStyle("MyDisclaimerDialogStyle", context);
		
		final Dialog selectDialog = new Dialog(this, MyDisclaimerDialogStyleId);
		
		selectDialog.setCancelable(false);
		
		selectDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

		int tvReminderId = ResUtils.getId("tvReminderContent", context);
		
		TextView tvReminderContent = (TextView) view.findViewById(tvReminderId);
		
		String content = ResUtils.getString("guest_select_hint", context);
		
		// The hint string takes the user name as its format argument.
		content = String.format(content, user.getUserName());
		
		tvReminderContent.setText(content);
		int tvDoItLaterId = ResUtils.getId("tvDoItLater", context);
		
		view.findViewById(tvDoItLaterId).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				selectDialog.dismiss();
				
				// Choosing later finishes the login with the current user and qUser.
				handleLoginSuccess();
			}
		});
		
		int tvBindImmediatelyId = ResUtils.getId("tvBindImmediately", context);
		
		view.findViewById(tvBindImmediatelyId).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				selectDialog.dismiss();
				
				// Binding skips handleLoginSuccess: the user goes to BindActivity as a parcelable,
				// and the two flags stop the next login screen from auto-logging in once.
				Bundle extras = new Bundle();
				
				extras.putParcelable("bind_user", user);
				
				Config.BIND = Config.BIND_COMMON;
				
				CommonUtils.openActivity(context, BindActivity.class, extras);
				
				finish();
				
				Config.isgother = true;
				
				Config.isComeMainLoginActivity= true;
				
			}
		});
		
		selectDialog.show();
		
	}
	
	private void handleLoginSuccess() {
		// Global state and the database are updated before the callback runs and every activity
		// closes.
		Config.isLogin = true;
		Config.getConfig().setCurrentLoginUser(user);
		DBManager.getManager(context).saveUser(user, context);
		
		loginCallback.onSuccess(qUser);
		
		ActivityStackManager.getAppManager().finishAllActivity();
	}
	
	private User setUserParames(String userName, String password) {
		
		User user = new User();
		
		user.setUserName(userName);
		
		user.setPassword(password);

		return user;
	}
	
	@Override
	public void onBackPressed() {
		
		// Runs before super, which finishes the screen even while a login is in progress; only
		// onCancel is held back then.
		cancleLogin();
		
		super.onBackPressed();
	}
	
	private void cancleLogin() {

		// While a request is running, the cancel callback is not sent.
		if (isLogining) {
			//防止快速点击返回键
			String loginning = ResUtils.getString("loginning", context);
			CommonUtils.showToast(context, loginning);
			return;
		}

		loginCallback.onCancel();
	}
	
	View.OnClickListener forgetPwdClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			CommonUtils.openActivity(context, FindPwdMethodActivity.class);
			
			finish();
			
			// Setting isgother makes the next login screen skip its auto-login once.
			Config.isgother = true;
		}
	};
	
	View.OnClickListener quickRegisterClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			CommonUtils.openActivity(context,RegisterActivity.class);
			
			finish();
			// Same as the find-password button: isgother stops auto-login when this screen is
			// shown again.
			Config.isgother = true;
		}

	};
	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unlike onBackPressed, this finishes directly after cancleLogin.
			cancleLogin();
			finish();
		}
	};
	
	protected Dialog loadingDialog;
	
	
	protected void showUserLoadingDialog(){
		// Cancelling the pending countdown and its dialog leaves at most one login queued.
		if (timer_prog != null) {//上一个登录倒计时还在，先取消它和它的加载框
			timer_prog.cancel();
			loadingDialog.dismiss();
		}
		int layoutId = ResUtils.getLayout("user_loading_dialog", this);
		
		View view = LayoutInflater.from(this).inflate(layoutId, null); 
		
		int MyDisclaimerDialogStyleId = ResUtils.getStyle("MyDisclaimerDialogStyle", this);
		
		loadingDialog = new Dialog(this, MyDisclaimerDialogStyleId);
		// Non-cancelable, so only change account or onPostExecute closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
		
		int btnChangeAccountId = ResUtils.getId("change_account_btn", context);
		Button change_account_btn = (Button) view.findViewById(btnChangeAccountId);
		change_account_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes at once, but the timer notices the flag only on its next tick,
				// up to one second later.
				loadingDialog.dismiss();
				ischangeaccount = true;
			}
		});
		
		// Delay 0, period 1000: ticks at 0s, 1s and 2s take wait_time to 1, 0 and -1, and the
		// third tick sends message 0, so the user has about two seconds to switch accounts.
		wait_time = 2;
		timer_prog = new Timer();
		timer_prog.schedule(new TimerTask() {

			@Override
			public void run() {
				wait_time--;
				
				// If the tap arrives after message 0 was sent, login still runs and onPostExecute
				// clears the flag.
				if (ischangeaccount) {
					timer_prog.cancel();
					timer_prog = null;
					//点击了切换账号，取消定时器
					ischangeaccount = false;
					return;
				}
				
				if (wait_time < 0) {  
					timer_prog.cancel();
					timer_prog = null;
					
					loginHandler.sendEmptyMessage(0);
				}

			}
		}, 0,  1000 );
		
	}
	
	@Override
	protected void dismissLoadingDialog(){
		
		// Calling this before any showUserLoadingDialog throws instead of silently doing nothing.
		if(loadingDialog == null) throw new NullPointerException("you did not call show showLoadingDialog()");
		
		loadingDialog.dismiss();
	}
}
