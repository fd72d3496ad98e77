/*
 * Hosts the phone-binding fragment in this screen's content frame and decides what leaving the
 * screen means. Both the toolbar back button and the system back key go through cancelOrBack. That
 * method reads the shared Config.BIND flag to choose between ending the whole activity stack and
 * returning to the login screen.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.platform.ActivityStackManager;
import com.weltanor.libs.platform.ui.fragment.PhoneBindFragement;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

public class BindActivity extends BaseActivity {
	Context context;
	private PhoneBindFragement phoneBindFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		int layoutId=ResUtils.getLayout("activity_bind", context);
		setContentView(layoutId);
		initViews();
	}
	
	private void initViews() {
		int backId=ResUtils.getId("btnBack", context);
		findViewById(backId).setOnClickListener(backClick);
		// Uses replace rather than add, so the frame only ever holds this one fragment;
		// commitAllowingStateLoss lets the commit go ahead even after the state has been saved.
		phoneBindFragment=new PhoneBindFragement();
		int fragmentLayoutId=ResUtils.getId("flContenter", context);	
		getSupportFragmentManager()
		.beginTransaction()
		.replace(fragmentLayoutId, phoneBindFragment)
		.commitAllowingStateLoss();
	}

	OnClickListener backClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs cancelOrBack first, then finish(), so the new screen or the stack teardown is
			// started before this one closes.
			cancelOrBack();
			finish();
		}
	};
	@Override
	public void onBackPressed() {
		cancelOrBack();
		super.onBackPressed();
	}
	/**
	 * When Config.BIND equals BIND_PAY, it ends every activity that ActivityStackManager tracks
	 * and resets BIND to 0, so the next visit takes the other branch. Otherwise it reopens the
	 * login screen and clears Config.isLogout.
	 */
	private void cancelOrBack() {
		CommonUtils.hideSoftKeyboard(context);
		if(Config.BIND==Config.BIND_PAY){
			ActivityStackManager.getAppManager().finishAllActivity();
			Config.BIND=0;
		}else{
			CommonUtils.openActivity(context, LoginActivity.class);
			Config.isLogout=false;
		}
	}

}
