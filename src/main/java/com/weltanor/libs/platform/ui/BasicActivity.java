/*
 * Shows a plain screen with one login button that opens the login activity and closes this one.
 * Pressing back instead reports a cancel through the login callback, which is read from the shared
 * configuration when the screen is created, and then lets the normal back handling close the
 * screen.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.callback.QLoginCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

public class BasicActivity extends BaseActivity{
	private Context context;
	private QLoginCallback loginCallback=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		int viewId=ResUtils.getLayout("activity_basic", this);
		setContentView(viewId);
		setLoginCallback();
		initViews();
	}

	/**
	 * Reads Config.loginCallback only once, during onCreate, so a callback set later is not seen;
	 * it must be non-null by then because onBackPressed calls it with no check.
	 */
	private void setLoginCallback() {
		loginCallback=Config.loginCallback;
	}

	private void initViews() {
		int LoginId=ResUtils.getId("btnWeltanorLogin", context);
		findViewById(LoginId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.openActivity(context, LoginActivity.class);
				finish();
			}
		});
	}
	
	
	/**
	 * Runs onCancel before the superclass closes the activity, so the caller learns of the cancel
	 * first.
	 */
	public void onBackPressed() {
		loginCallback.onCancel();
		super.onBackPressed();
	}
}
