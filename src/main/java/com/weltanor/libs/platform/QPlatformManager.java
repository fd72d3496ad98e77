/*
 * Drives the SDK's lifecycle for the host app: initialization, login, payment, logout and exit.
 * One shared instance keeps the activity, context and callbacks that the background tasks and
 * dialogs read later, while session state lives in the static Config flags isInit, isLogin and
 * isLogout, which gate the entry points. qInit must succeed before qLogin opens its screen, and
 * qPay and qLogout act only when Config.isLogin is set. Init and logout responses are accepted
 * only after an RSA check, an MD5 digest match and a match of the echoed random value with the one
 * sent.
 */
package com.weltanor.libs.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.libs.callback.QExitListener;
import com.weltanor.libs.callback.QLibInitCallback;
import com.weltanor.libs.callback.QLoginCallback;
import com.weltanor.libs.callback.QLogoutCallback;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.InitCons;
import com.weltanor.libs.cons.LogoutCons;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.net.NetUtils;
import com.weltanor.libs.pay.PayType;
import com.weltanor.libs.pay.QPayInfo;
import com.weltanor.libs.platform.ui.LoginActivity;
import com.weltanor.libs.platform.ui.PayActivity;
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
 * SDK管理者
 */
public class QPlatformManager {
	//服务器公钥，同时作为验签字段的前缀
	private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFs883vsY1mBlAppwi6Fdvr8sCxmURpUKW1/iiv4cif5G6odjEcY0Jjwgp77GHEontw7E1gHRRKWCKWrUbQacTZCJTUICS0glHtLgloAk2NcTlaechR/D5jSRt0UjPhprFKR8gifRTdqy9ZnDi/UgCV88WRKEkDkA/s2bl1SfUhQIDAQAB";

	/**
	 * Activity passed to qInit; InitAsyncTask and the update dialog use it for resources, toasts
	 * and the version lookup after qInit has returned.
	 */
	private Activity act;
	/**
	 * Kept so the init outcome can be reported later from the background task or from a button in
	 * the update dialog.
	 */
	private QLibInitCallback qLibInitCallback;
	/**
	 * Set by qLogout and read by LogoutTask when the server answers, so a later qLogout call
	 * replaces the callback of an earlier one.
	 */
	private QLogoutCallback logoutCallback;
	
	//使用单例模式
	public static QPlatformManager manager;
	/**
	 * Context for the logout dialog and LogoutTask, stored because the task's callbacks run after
	 * qLogout has returned.
	 */
	private Context logoutContext;
	private QPlatformManager() {}
	/**
	 * Returns the one shared instance, creating it on first use.
	 */
	public static QPlatformManager getManager(){
		// Unsynchronized fast path: once the instance exists, callers skip the lock entirely.
		if (manager == null) {
			//双重检查加锁(只有在第一次实例化的时候才启动同步机制，提高了代码的执行效率)
			synchronized (QPlatformManager.class) {
				// Checked again inside the lock so two threads that both saw null do not each
				// create an instance.
				if (manager == null) {
					manager = new QPlatformManager();
				}
			}
		}
		return manager;
	}
	/**
	 * 初始化
	 * @param act
	 * @param qLibInitCallback
	 */
	public void qInit(Activity act,QLibInitCallback qLibInitCallback){
		// Both are overwritten on every call, so the latest activity and callback receive the
		// result of the newest init request.
		this.act = act;
		this.qLibInitCallback = qLibInitCallback;
		CommonUtils.setRequestedOrientation(this.act);
		
		// Without a connection no request is made and the failure is reported at once with the
		// localized no_network text.
		if (NetUtils.checkConnected(act)) {
			new InitAsyncTask().execute();
		} else {
			String noNetwork = ResUtils.getString("no_network", act);
			CommonUtils.showToast(act, noNetwork);
			qLibInitCallback.onInitFailed(noNetwork);
		}
	}
	/**
	 * 初始化请求
	 */
	private class InitAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			CommonUtils.showLoadingDialog(act);
		}
		@Override
		protected String doInBackground(String... params) {
			RequestBody requestBody = InitCons.getCons().getInitRequestBody(act);
			String result = NetRequest.getRequest().post(act, "https://sdk.example:8888/sdk/android/init", requestBody);
			LogUtils.e("初始化："+result);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismissed before any branch so the loading dialog never outlives the request,
			// whatever the outcome.
			CommonUtils.dismissLoadingDialog();
			// A null result means the post itself failed, as opposed to a server reply that
			// carries an error code.
			if(null == result){//请求失败，返回null
				String serverException = ResUtils.getString("server_exception", act);
				CommonUtils.showToast(act, serverException);
				qLibInitCallback.onInitFailed(serverException);
			}else{
				//是否是正确的数据
				boolean rc = JsonUtils.getRC(result);
				// The server answered but flagged an error, so its own message is shown and passed
				// to the callback.
				if (!rc) {
					//网络问题或数据错误
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(act, msg);
					qLibInitCallback.onInitFailed(msg);
				} else {
					JSONObject jObect=null;
					try {
						jObect = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String sign = jObect.optString("sign");
					String code = jObect.optString("code");
					String time = jObect.optString("time");
					JSONObject dataO = jObect.optJSONObject("data");
					Map<String, String> map = new HashMap<String, String>();
					// Copies every field of data into a String map, so nested values arrive as
					// their string form.
					Iterator<String> iterator = dataO.keys();
					String key = null;
					while (iterator.hasNext()) {
						key = iterator.next();
						map.put(key, dataO.optString(key));
					}
					// The secret field is taken out because it holds the RSA signature; the
					// remaining fields, sorted and prefixed with the public key, are the signed
					// content it must verify against.
					String diffStr = map.remove("secret");
					//待验签字段
					String diffString = SERVER_PUBLIC_KEY+"code="+code+"&data="+diffStr+"&time="+time;
					//签名验证
					boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
							SERVER_PUBLIC_KEY+SortParams.sortParams(map),diffStr,SERVER_PUBLIC_KEY);
					if(isVerify){
						String signature = MD5.getMD5(diffString);
						// Second check: the top-level sign must equal the MD5 of the key prefix
						// plus code, secret and time, so a changed code or time fails even when
						// the RSA check passes.
						if(sign.equals(signature)){
							// The random value must echo the one InitCons placed in this request,
							// which ties the reply to this request rather than an earlier one.
							if (map.get("random").equals(InitCons.getCons().getRandom())) {
								// The server's payment type is stored globally before init is
								// reported as successful.
								PayType.payType = map.get("paytype");
								String version_code = map.get("version_code");
								// With no version_code in the reply, the update check is skipped
								// and init succeeds directly.
								if (!TextUtils.isEmpty(version_code)) {
									//获取本地的版本号
									int localVersionCode = 1;
									try {
										localVersionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									// Example: server version_code "5" and local versionCode 3
									// give 3 < 5, so the update dialog decides the outcome; a
									// local versionCode of 5 or higher succeeds at once. If the
									// package lookup fails, the local value stays 1.
									if (localVersionCode < Integer.valueOf(version_code)) {
										//显示更新提示
										updataSdk(act,map);
									}else{
										Config.isInit = true;
										qLibInitCallback.onInitSuccess();
									}
								}else{
									Config.isInit = true;
									qLibInitCallback.onInitSuccess();
								}
							}else{//init 随机数不正确
								qLibInitCallback.onInitFailed("fail");
							}
						}else{//init 签名不正确
							qLibInitCallback.onInitFailed("fail");
						}
					}else{//init 验签不正确
						qLibInitCallback.onInitFailed("fail");
					}
				}
			}
		}
	}
	/**
	 * 提示版本更新
	 * @param act
	 * @param map
	 */
	private void updataSdk(final Activity act, Map<String, String> map) {
		// Builds the update prompt; the init callback fires only when the user picks a button, not
		// when the dialog opens.
		int layout = ResUtils.getLayout("dialog_updata", act);
		View view = LayoutInflater.from(act).inflate(layout, null);
		
		int style = ResUtils.getStyle("MyDisclaimerDialogStyle",act);
		final Dialog dialog = new Dialog(act, style);
		// Not cancelable, so back or an outside touch cannot close it without one of the buttons
		// deciding the init result.
		dialog.setCancelable(false);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		int updata_version = ResUtils.getId("updata_version", act);
		TextView tvVersinoName = (TextView)view.findViewById(updata_version);
		tvVersinoName.setText("检测到新版本v"+map.get("version_name"));
		int tvExitGame = ResUtils.getId("tvExitGame", act);
		View btExitGame = view.findViewById(tvExitGame);
		// Exit closes the host activity and reports neither success nor failure to the init
		// callback.
		btExitGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				act.finish();
			}
		});
		int tvDoItLater = ResUtils.getId("tvDoItLater", act);
		View btDoItLater = view.findViewById(tvDoItLater);
		btDoItLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				//设置sdk全局初始化成功
				Config.isInit = true;
				qLibInitCallback.onInitSuccess();
			}
		});
		//must:0非强制更新 1强制更新 
		final String must = map.get("must");
		// Mandatory update ("1") shows only Exit and hides Later; any other value, including a
		// missing one, shows Later and hides Exit.
		if (TextUtils.equals("1", must)) {
			btExitGame.setVisibility(View.VISIBLE);	
			btDoItLater.setVisibility(View.GONE);
		}else{
			btExitGame.setVisibility(View.GONE);
			btDoItLater.setVisibility(View.VISIBLE);			
		}
		final String downLoadUrl = map.get("download_url");
		int tvBindImmediately = ResUtils.getId("tvBindImmediately", act); 
		View btUpdateNow = view.findViewById(tvBindImmediately);
		btUpdateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A mandatory update leaves the SDK uninitialized and reports failure, so qLogin
				// stays blocked; an optional one marks init done first.
				if (TextUtils.equals("1", must)) {
					Config.isInit = false;
					qLibInitCallback.onInitFailed("update in progress");
				}else{
					Config.isInit = true;
					qLibInitCallback.onInitSuccess();
				}
				// The download link opens with ACTION_VIEW in whichever app handles it, after the
				// callback has already been told the outcome.
				Uri uri = Uri.parse(downLoadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				act.startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * 登录
	 * @param context
	 * @param qLoginCallback
	 */
	public void qLogin(Context context,QLoginCallback qLoginCallback){
		// Login opens only after a successful init; otherwise the callback gets the localized
		// not_init text.
		if(Config.isInit){
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			
			// Kept in the shared Config rather than placed in the Intent, since a callback object
			// is not put into the extras.
			Config.loginCallback = qLoginCallback;
			context.startActivity(intent);
		}else{
			String notInit = ResUtils.getString("not_init", context);
			qLoginCallback.onFail(notInit);
		}
	}
	
	/**
	 * 支付
	 */
	public void qPay(Activity act,QPayInfo qPayInfo,QPayCallback qPayCallback){
    	//设置SDK的支付监听
		Config.qPayCallback = qPayCallback;
		// Not logged in: only a toast is shown, and the pay callback set just above is not invoked
		// on this path.
		if (!Config.isLogin) {//没有登录
			String notLogin = ResUtils.getString("not_login_login_first", act);
			CommonUtils.showToast(act, notLogin);
		}else{
			Intent it = new Intent(act, PayActivity.class);
			Bundle bu = new Bundle();
			// Payment and role details go to PayActivity as Parcelable extras under the keys
			// PAY_INFO and ROLE_INFO.
			bu.putParcelable("PAY_INFO", qPayInfo);
			bu.putParcelable("ROLE_INFO", qPayInfo.getRoleInfo());
			it.putExtras(bu);
			act.startActivity(it);
		}
	}

	/**
	 * 注销
	 * @param context
	 * @param qLogoutCallback
	 */
	public void qLogout(Context context,QLogoutCallback qLogoutCallback){
		// Saved to fields because LogoutTask reads them when the server reply arrives.
		logoutContext = context;
		logoutCallback = qLogoutCallback;
		// Logout needs a logged-in session; otherwise the callback fails with the not-logged-in
		// text and no dialog appears.
		if (Config.isLogin) {
			// The logout flag is raised before the user confirms, so it stays set even if they
			// choose Later.
			Config.isLogout = true;//注销状态
			boolean logout = true;
			if (logout) {
				logoutDialog(context);
			}else{
				String logoutFailed = ResUtils.getString("logout_failed", context);
				qLogoutCallback.onFail(logoutFailed);
			}
		}else{
			String logoutFailedNotLogin = ResUtils.getString("logout_failed_not_login", context);
			qLogoutCallback.onFail(logoutFailedNotLogin);
		}
	}
	
	/**
	 * 注销提示
	 */
	private void logoutDialog(final Context logoutContext){
		int layout = ResUtils.getLayout("dialog_logout", logoutContext);
		View view = LayoutInflater.from(logoutContext).inflate(layout, null);
		
		int style = ResUtils.getStyle("MyDisclaimerDialogStyle", logoutContext);
		final Dialog dialog = new Dialog(logoutContext, style);
		dialog.setCancelable(false);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		int tvDoItLater = ResUtils.getId("tvDoItLater", logoutContext);
		View btDoItLater = view.findViewById(tvDoItLater);
		// Later only closes the dialog; the logout callback is not called, so the caller receives
		// no result.
		btDoItLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		int tvBindImmediately = ResUtils.getId("tvBindImmediately", logoutContext); 
		View btConfirm = view.findViewById(tvBindImmediately);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Only confirmation sends the logout request, and the task's reply then settles
				// the callback.
				new LogoutTask().execute();
			}
		});
		dialog.show();
	}
	/**
	 * 请求注销
	 */
	private class LogoutTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// The body is built for the user Config reports as currently logged in.
			RequestBody requestBody = LogoutCons.getLogoutCons().getLogoutRequestBody(logoutContext, Config.getConfig().getCurrentLoginUser());
			String result = NetRequest.getRequest().post(logoutContext, "https://sdk.example:8888/sdk/android/logout", requestBody);
			LogUtils.e("注销："+result);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// isEmpty covers both null and an empty reply, and either is treated as a server
			// failure.
			if (TextUtils.isEmpty(result)) {// 请求失败，无返回数据
				String serverException = ResUtils.getString("server_exception", logoutContext);
				CommonUtils.showToast(logoutContext, serverException);
				logoutCallback.onFail(serverException);
			}else{
				// 是否是正确的数据
				boolean rc = JsonUtils.getRC(result);
				if (rc) {
					JSONObject jObect = null;
					try {
						jObect = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String sign = jObect.optString("sign");
					String code = jObect.optString("code");
					String time = jObect.optString("time");
					JSONObject dataO = jObect.optJSONObject("data");
					Map<String, String> map = new HashMap<String, String>();
					Iterator<String> iterator = dataO.keys();
					String key = null;
					while (iterator.hasNext()) {
						key = iterator.next();
						map.put(key, dataO.optString(key));
					}
					// Same acceptance rules as init: RSA check over the sorted fields without
					// secret, MD5 of code, secret and time against sign, and the echoed random
					// against the one LogoutCons sent.
					String diffStr = map.remove("secret");
					//待验签字段
					String diffString = SERVER_PUBLIC_KEY+"code="+code+"&data="+diffStr+"&time="+time;
					//签名验证
					boolean isVerify = RSASignature.doCheckalg("SHA256WithRSA",
							SERVER_PUBLIC_KEY+SortParams.sortParams(map),diffStr,SERVER_PUBLIC_KEY);
					if(isVerify){
						String signature = MD5.getMD5(diffString);
						if(sign.equals(signature)){
							if (map.get("random").equals(LogoutCons.getLogoutCons().getRandom())) {
								//注销成功
								String logoutSuccess = ResUtils.getString("logout_success", logoutContext);
								// Success is reported before isLogin is cleared, so code inside
								// onSuccess still sees the session as logged in.
								logoutCallback.onSuccess(logoutSuccess);
								Config.isLogin = false;
							}else{
								//注销失败
								logoutCallback.onFail("-1");
							}
						}else{
							//注销失败
							logoutCallback.onFail("-1");
						}
					}else{
						//注销失败
						logoutCallback.onFail("-1");
					}
				}else{
					//否则提示失败原因
					String msg = JsonUtils.getMsg(result);
					CommonUtils.showToast(logoutContext, msg);
					logoutCallback.onFail(msg);
				}
			}
		}
	}
	
	/**
	 * Static, so the listener from the latest qExit call is the one a confirm button reaches.
	 */
	private static QExitListener mQExitListener;
	/**
	 * 退出
	 * @param cxt
	 * @param qExitListener
	 */
	public void qExit(final Context cxt,QExitListener qExitListener){
		mQExitListener = qExitListener;
		int layout = ResUtils.getLayout("dialog_exit", cxt);
		View view = LayoutInflater.from(cxt).inflate(layout, null);
		
		int style = ResUtils.getStyle("MyDisclaimerDialogStyle", cxt);
		final Dialog dialog = new Dialog(cxt, style);
		dialog.setCancelable(false);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		int tvDoItLater = ResUtils.getId("tvDoItLater", cxt);
		View btDoItLater = view.findViewById(tvDoItLater);
		btDoItLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Later only closes the dialog, and the exit listener is never told of the cancel.
				dialog.dismiss();
			}
		});
		
		int tvBindImmediately = ResUtils.getId("tvBindImmediately", cxt); 
		View btConfirm = view.findViewById(tvBindImmediately);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Confirm reports exit success; closing the app is left to the listener.
				mQExitListener.onExitSuccess();
			}
		});
		dialog.show();
	}
	
	/**
	 * 销毁时重置SDK状态
	 */
	public void qOnDestroy(){
		// Clears all three session flags, so qInit must run again before qLogin works, and qPay
		// and qLogout refuse until a new login.
		Config.isInit = false;
		Config.isLogout = false;
		Config.isLogin = false;
	}
}
