/*
 * Shows a payment page in a WebView loaded from the intent's "ACTION" extra and reacts to the URLs
 * it navigates to. A URL containing "wappay/call_back" reports success or failure through the
 * callback taken from Config. It then either calls bindAccount when the logged-in user has no
 * phone, or finishes and broadcasts "closePayAct". A URL containing "rc=1111" opens the login
 * screen, makes the same phone check, and then clears app info in Config. The back key steps
 * through web history before it closes the activity.
 */
package com.weltanor.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.utils.ResUtils;
import com.weltanor.libs.utils.ToastUtils;

public class YibaoPayActivity extends BaseActivity {

	/**
	 * Copied from Config in onCreate, so Config.qPayCallback must be set before this activity
	 * starts, because the URL handler calls it without a null check.
	 */
	private QPayCallback payCallback;
	private WebView wv;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		payCallback = Config.qPayCallback;	

		setContentView(yibaoWebView());
	}

	@SuppressWarnings("deprecation")
	private View yibaoWebView() {
		// Back first walks the page history; only when there is none does it broadcast
		// "closePayAct" and finish, and in that case the event still falls through to super.
		wv = new WebView(YibaoPayActivity.this){
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK&&wv.canGoBack()){
					wv.goBack();
					return true;
				}else if(keyCode==KeyEvent.KEYCODE_BACK){
					sendBroadcast(new Intent("closePayAct"));
					finish();
				}
				return super.onKeyDown(keyCode, event);
			};
		};
		WebSettings webSettings = wv.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		//设置使支持缩放 
		webSettings.setSupportZoom(true); 
		//设置 WebView 的缓存模式：不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//加载需要显示的网页  
		wv.loadUrl(getIntent().getStringExtra("ACTION")); 
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				// Any call_back URL that contains "result=success" counts as paid, e.g.
				// ".../wappay/call_back?result=success" gives onSuccess("0"); every other
				// call_back URL gives onFail("-1").
				if(url.contains("wappay/call_back")) {
					if(url.contains("result=success")) {
						payCallback.onSuccess("0");								
						ToastUtils.showToast(ResUtils.getString("paysuccessed", YibaoPayActivity.this), YibaoPayActivity.this, 2000);
					}else {
						payCallback.onFail("-1");
						ToastUtils.showToast(ResUtils.getString("pagepayfailed", YibaoPayActivity.this), YibaoPayActivity.this, 2000);
					}

					// A user with an empty phone is sent to bindAccount instead of being closed
					// here.
					if(TextUtils.isEmpty(Config.getConfig().getCurrentLoginUser().getPhone())) {
						bindAccount(YibaoPayActivity.this);
					}else {
						finish();
						sendBroadcast(new Intent("closePayAct"));
					}
				}else if(url.contains("rc=1111")){					
					ToastUtils.showToastCenter(YibaoPayActivity.this, ResUtils.getString("accountonother", YibaoPayActivity.this));
					Intent loginIntent = new Intent(YibaoPayActivity.this, LoginActivity.class);
					startActivity(loginIntent);
					if(TextUtils.isEmpty(Config.getConfig().getCurrentLoginUser().getPhone())) {
						bindAccount(YibaoPayActivity.this);
					}else {
						finish();
						sendBroadcast(new Intent("closePayAct"));
					}
					// Runs last, after the phone check has read the current login user from
					// Config.
					Config.clearAppInfo();
				}
				// Both matched cases fall through here, so the WebView still loads the URL.
				return super.shouldOverrideUrlLoading(view, url);			
			}
		});
		return wv;
	}


}
