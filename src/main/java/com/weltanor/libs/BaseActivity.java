/*
 * Base for the SDK's screens. Each instance is entered in the shared ActivityStackManager in
 * onCreate and taken out in onDestroy, so one finishAllActivity call can close every SDK screen
 * still listed. Subclasses also get the single loading dialog kept by CommonUtils. They get
 * bindAccount too, which hands the logged-in user from Config to BindActivity and closes the
 * screen it was given.
 */
package com.weltanor.libs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.weltanor.libs.config.Config;
import com.weltanor.libs.platform.ActivityStackManager;
import com.weltanor.libs.platform.ui.BindActivity;
import com.weltanor.libs.utils.CommonUtils;

/**
 * SDK界面的基类：登记到 ActivityStackManager，提供加载框和支付后的绑定入口
 */
public class BaseActivity extends FragmentActivity {

    protected ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showLoadingDialog() {
        CommonUtils.showLoadingDialog(this);
    }

    protected void dismissLoadingDialog() {
        CommonUtils.dismissLoadingDialog();
    }

    /**
     * 支付后去绑定手机号，并关闭支付界面
     */
    public void bindAccount(Activity act) {
        Config.BIND = Config.BIND_PAY;
        Bundle extras = new Bundle();
        extras.putParcelable("bind_user", Config.getConfig().getCurrentLoginUser());
        CommonUtils.openActivity(act, BindActivity.class, extras);
        // The activity passed in is finished, not this one, and only after BindActivity has been
        // started from it.
        act.finish();
    }
}
