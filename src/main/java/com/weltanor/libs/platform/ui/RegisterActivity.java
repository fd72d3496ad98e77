/*
 * Hosts the registration screen, swapping a phone-number form and a user-name form into the
 * "flContenter" container, starting with the phone form. Each tab colours its own label black and
 * the other gray before replacing the fragment, and the phone fragment can ask for the user-name
 * form through the MyListener callback changeState. Both back paths open LoginActivity and close
 * this screen.
 */
package com.weltanor.libs.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.platform.ui.fragment.PhoneRegisterFragment;
import com.weltanor.libs.platform.ui.fragment.UserNameRegisterFragment;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.ResUtils;

public class RegisterActivity extends BaseActivity implements PhoneRegisterFragment.MyListener {

    private TextView btnPhoneNumRegister;
    private TextView btnUserNameRegister;

    private UserNameRegisterFragment userNameRegisterFragment;
    private PhoneRegisterFragment phoneNumRegisterFragment;
    User user = null;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int viewId = ResUtils.getLayout("activity_register",context);
        setContentView(viewId);
        initViews();
    }
    
    private void initViews(){
        int btnBackId = ResUtils.getId("btnBack",context);
        btnBack = (ImageView)findViewById(btnBackId);
        btnBack.setOnClickListener(backClick);
        int btnPhoneNumRegisterId = ResUtils.getId("btnPhoneNumRegister",context);
        btnPhoneNumRegister = (TextView) findViewById(btnPhoneNumRegisterId);
        btnPhoneNumRegister.setOnClickListener(phoneNumRegisterClick);
        int btnUsernameRegisterId = ResUtils.getId("btnUsernameRegister",context);
        btnUserNameRegister = (TextView) findViewById(btnUsernameRegisterId);
        btnUserNameRegister.setOnClickListener(usernameRegisterClick);
        // Each fragment is created once and reused, so switching tabs replaces the container with
        // the same instance and does not build a new form.
        userNameRegisterFragment = new UserNameRegisterFragment();
        phoneNumRegisterFragment = new PhoneRegisterFragment();
        int fragmentLayoutId = ResUtils.getId("flContenter",context);
        // commitAllowingStateLoss commits even after the state is saved, so the swap can be lost
        // if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(fragmentLayoutId, phoneNumRegisterFragment).commitAllowingStateLoss();
        
    }
    
    
    /**
     * 点击事件
     */
    View.OnClickListener phoneNumRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Colours are looked up by resource name; the selected tab is drawn black and the
            // other gray.
            int txtBlackColorId = ResUtils.getColor("black", context);
            int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
            btnPhoneNumRegister.setTextColor(getResources().getColor(
                    txtBlackColorId));
            btnUserNameRegister.setTextColor(getResources().getColor(
                    txtGrayColorId));
            int fragmentLayoutId = ResUtils.getId("flContenter",context);
            getSupportFragmentManager().beginTransaction().replace(fragmentLayoutId, phoneNumRegisterFragment).commitAllowingStateLoss();
        }
    };

    View.OnClickListener usernameRegisterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeToUserRegisterFragment();
        }
    };
    
    /**
     * Public so the fragment callback changeState can reach it as well as the user-name tab click.
     */
    public void changeToUserRegisterFragment() {
        int txtBlackColorId = ResUtils.getColor("black", context);
        int txtGrayColorId = ResUtils.getColor("txtGrayColor", context);
        btnUserNameRegister.setTextColor(getResources().getColor(
                txtBlackColorId));
        btnPhoneNumRegister.setTextColor(getResources().getColor(
                txtGrayColorId));
        int fragmentLayoutId = ResUtils.getId("flContenter",context);
        getSupportFragmentManager().beginTransaction().replace(fragmentLayoutId, userNameRegisterFragment).commitAllowingStateLoss();
    }

    /**
     * 返回点击事件
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.hideSoftKeyboard(context);
            // Opens LoginActivity and then finishes, so this screen does not stay beneath the
            // login screen.
            CommonUtils.openActivity(context, LoginActivity.class);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        CommonUtils.hideSoftKeyboard(context);
        CommonUtils.openActivity(context, LoginActivity.class);
        super.onBackPressed();
    }

    @Override
    public void changeState() {
        changeToUserRegisterFragment();
    }
}
