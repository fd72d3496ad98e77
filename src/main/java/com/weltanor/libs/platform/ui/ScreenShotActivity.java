/*
 * Shows a reminder dialog whose text is a string resource formatted with a name taken from the
 * launch intent. Tapping confirm captures the window's root view as a bitmap through the drawing
 * cache, inserts it into the device image store when a bitmap was produced, and closes the screen.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.utils.ResUtils;

/**
 * 主界面弹层
 * 
 */
public class ScreenShotActivity extends BaseActivity{
	
	Context context=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		int guest_screen_shot_id=ResUtils.getLayout("guest_screen_shot_dialog", context);
		setContentView(guest_screen_shot_id);
		String name=getIntent().getStringExtra("");
		int rootId = ResUtils.getId("rootId", context);
		RelativeLayout rlRoot=(RelativeLayout) findViewById(rootId);
		int tvReminderId = ResUtils.getId("tvReminderContent", context);
		TextView tvContent=(TextView) findViewById(tvReminderId);
		String reminder_content=ResUtils.getString("reminder_content",context);
		// The reminder_content resource is used as a format pattern with name as its only
		// argument; if the pattern uses %s, a null name is printed as the text "null".
		reminder_content=String.format(reminder_content, name);
		tvContent.setText(reminder_content);
		int tvConfirmId = ResUtils.getId("tvConfirm", context);
		TextView tvConfirm=(TextView) findViewById(tvConfirmId);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getRootView climbs from rlRoot to the top of the window, so the capture covers
				// the whole dialog and not only this layout.
				View view =rlRoot.getRootView();
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bitmap = view.getDrawingCache();
				// getDrawingCache can return null, for example for a view with no size, and then
				// nothing is saved but the screen still closes.
				if (bitmap != null) {
					MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,"name","description");
				}
				finish();
			}
		});
	}
	
}
