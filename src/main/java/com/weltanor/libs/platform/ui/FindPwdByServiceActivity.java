/*
 * Shows the recover-password-by-customer-service screen. Its only action is going back: both the
 * toolbar back icon and the system back key reopen the recovery-method chooser, and this screen
 * then closes.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

public class FindPwdByServiceActivity extends BaseActivity {
	Context context;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		int layoutId = ResUtils.getLayout("activity_find_pwd_by_service", context);
		setContentView(layoutId);
		initViews();
	}
	
	private void initViews() {
		int backId=ResUtils.getId("ivBack", context);
		findViewById(backId).setOnClickListener(backClick);
	}
	
	private OnClickListener backClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonUtils.openActivity(context, FindPwdMethodActivity.class);
			finish();
		}
	};
	/**
	 * Opens the chooser before the superclass's back handling closes this activity, so the chooser
	 * replaces it.
	 */
	public void onBackPressed() {
		CommonUtils.openActivity(context, FindPwdMethodActivity.class);
		super.onBackPressed();
	}
}
