/*
 * Hosts two password-recovery paths as tabs. Two TextViews switch one container between a
 * phone-number fragment and a user-name fragment, coloring the chosen tab green and the other
 * gray. Both fragments are built once in initViews and reused on every switch, and the phone
 * fragment is shown first. Back, by key or button, only hides the soft keyboard before the screen
 * closes.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.platform.ui.fragment.PhonePwdRetrieveFragment;
import com.weltanor.libs.platform.ui.fragment.UserNamePwdRetrieveFragment;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

/**
 * 找回密码
 * 
 */
public class RetrievePwdActivity extends BaseActivity {

	Context context;
	
	/**
	 * Created once in initViews; each tab click replaces the container's content with one of these
	 * two instances rather than building a new fragment.
	 */
	private PhonePwdRetrieveFragment phoneNumRetrieveFragment;
	private UserNamePwdRetrieveFragment userNameRetrieveFragment;
	private TextView btnPhoneNumRetrieve;
	private TextView btnUsernameRetrieve;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		int retrieveActivityId = ResUtils.getLayout("activity_retrieve", context);
		setContentView(retrieveActivityId);
		initViews();
	}

	private void initViews() {
		int btnBackId = ResUtils.getId("btnBack", context);
		btnBack= (ImageView) findViewById(btnBackId);
		btnBack.setOnClickListener(backClick);
		
		int btnPhoneNumRetrieveId = ResUtils.getId("btnPhoneNumRetrieve", context);
		btnPhoneNumRetrieve = (TextView) findViewById(btnPhoneNumRetrieveId);
		btnPhoneNumRetrieve.setOnClickListener(phoneNumRetrieveClick);
		int btnUsernameRetrieveId = ResUtils.getId("btnUsernameRetrieve", context);
		btnUsernameRetrieve = (TextView) findViewById(btnUsernameRetrieveId);
		btnUsernameRetrieve.setOnClickListener(userNameRetrieveClick);

		userNameRetrieveFragment = new UserNamePwdRetrieveFragment();
		phoneNumRetrieveFragment = new PhonePwdRetrieveFragment();
		// The container is looked up by the name "flContenter", and each tab listener repeats the
		// same lookup, so the layout must keep that id.
		int flContenterId = ResUtils.getId("flContenter", context);
		// 默认显示手机号找回
		getSupportFragmentManager().beginTransaction().replace(flContenterId, phoneNumRetrieveFragment)
				.commitAllowingStateLoss();
	}

	// 手机号找回
	View.OnClickListener phoneNumRetrieveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Colors are resolved by name through ResUtils to a resource id, then to a color value
			// with getResources().getColor.
			int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
			int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
			btnPhoneNumRetrieve.setTextColor(getResources().getColor(txtGreenColorId));
			btnUsernameRetrieve.setTextColor(getResources().getColor(txtGrayColorId));
			int flContenterId = ResUtils.getId("flContenter", context);
			// commitAllowingStateLoss lets the switch go through even after state was saved, at
			// the cost that the change can be lost if the activity is later restored.
			getSupportFragmentManager().beginTransaction().replace(flContenterId, phoneNumRetrieveFragment)
					.commitAllowingStateLoss();
		}
	};
	// 用户找回
	View.OnClickListener userNameRetrieveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int txtGreenColorId = ResUtils.getColor("txtGreenColor", context);
			int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
			// This mirrors the phone tab with the two colors swapped.
			btnUsernameRetrieve.setTextColor(getResources().getColor(txtGreenColorId));
			btnPhoneNumRetrieve.setTextColor(getResources().getColor(txtGrayColorId));
			int flContenterId = ResUtils.getId("flContenter", context);
			getSupportFragmentManager().beginTransaction().replace(flContenterId, userNameRetrieveFragment)
					.commitAllowingStateLoss();
		}
	};
	
	// 返回按钮监听
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the keyboard and then closes the screen, matching onBackPressed; no other
			// screen is opened.
			backOrCancle();
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		backOrCancle();
		super.onBackPressed();
	}

	private void backOrCancle() {
		CommonUtils.hideSoftKeyboard(context);
	}
}
