/*
 * Lets the user choose between recovering the password by phone and recovering it through customer
 * service. Each choice opens its screen and finishes this one. The toolbar back icon and the
 * system back key both reopen the login screen, and the phone and service screens send the user
 * back here in the same way.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

/**
 * 找回密码的方式
 */
public class FindPwdMethodActivity extends BaseActivity {
	Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int viewId = ResUtils.getLayout("activity_find_pwd_method", this); 
		setContentView(viewId);
		initViews();
	}
	
	private void initViews() {
		// IDs are looked up by name at runtime through ResUtils, so the layout must define
		// btnFindByPhone, btnFindByService and ivBack.
		int findByPhoneId = ResUtils.getId("btnFindByPhone", this); 
		findViewById(findByPhoneId).setOnClickListener(findByPhoneClick);
		int btnFindByServiceId = ResUtils.getId("btnFindByService", this); 
		findViewById(btnFindByServiceId).setOnClickListener(findByServiceClick);
		int ivBackId = ResUtils.getId("ivBack", this); 
		findViewById(ivBackId).setOnClickListener(backClick);
		
	}
	/**
	 * Finishing after each navigation keeps at most one screen of this flow open at a time.
	 */
	private OnClickListener findByPhoneClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPwdByPhoneActivity.class);
			finish();
		}
	};
	private OnClickListener findByServiceClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPwdByServiceActivity.class);
			finish();
		}
	};
	private OnClickListener backClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, LoginActivity.class);
			finish();
		}
	};
	/**
	 * Reopens the login screen, calls finish(), and then calls the superclass back handling, which
	 * also closes the activity.
	 */
	public void onBackPressed() {
		CommonUtils.openActivity(context, LoginActivity.class);
		finish();
		super.onBackPressed();
	}
}
