/*
 * Runs the phone-binding step after a login: the launching intent supplies the raw login response
 * and a "need_bind" flag, from which a User is built and the optional password row is shown or
 * hidden. The SMS-code request and the bind request each run on a plain Thread and report back
 * through myHandler with an int message code, so all view changes happen on the main thread. Each
 * way out (back arrow, system back, "do it later", successful bind) rebuilds a QUser from the
 * stored response, passes it to Config.loginCallback.onSuccess and finishes every activity through
 * ActivityStackManager.
 */
package com.weltanor.libs.platform.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.libs.BaseActivity;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.cons.BindCons;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.encrypt_decrypt.RSA;
import com.weltanor.libs.entity.QUser;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.platform.ActivityStackManager;
import com.weltanor.libs.utils.CommonUtils;
import com.weltanor.libs.utils.JsonUtils;
import com.weltanor.libs.utils.LogUtils;
import com.weltanor.libs.utils.ResUtils;
import com.squareup.okhttp.RequestBody;

public class PhoneNumBindActivity extends BaseActivity {
    
    private Context context;
    
    private TextView tvUserName;

    private User user = null;
    /**
     * Besides "bind later", this raw login response is also turned into the QUser on the back and
     * bind-success paths, so it must stay the original intent value.
     */
    private String response;// “确定以后绑定”时需要
    
    private EditText etPhoneNum;
    private EditText etVerifyCode;
    private TextView tvPhoneNumError;
    private TextView tvVerifyCodeError;
    private Button btnSendVerifyCode;
    private Button btnBindImmediately;
    private Button btnDoItLater;
    /**
     * Rebuilt from response just before each call to Config.loginCallback; it is not kept in step
     * with later edits to user.
     */
    private QUser qUser = null;
    
    /**
     * 是否需要绑定密码
     */
    private boolean needBindPwd = false;
    private LinearLayout llPwdLayout;
    private EditText etBindPwd;
    private TextView tvBindPwdError;
    
    /**
     * Shares the msg.what space with codes 1 to 4 handled by myHandler, so its value must stay
     * distinct from them.
     */
    protected final int MSG_RESPONSE_NULL = 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by resource name through ResUtils, so the
        // layout must keep these exact names.
        int layoutId = ResUtils.getLayout("activity_phone_num_bind", this);
        setContentView(layoutId);
        context = this;
        // initViews must run first, because initData writes to tvUserName and llPwdLayout.
        initViews();
        initData();
    }
    
    private void initViews() {
        int llPwdLayoutId = ResUtils.getId("llPwdLayout", context);
        llPwdLayout = (LinearLayout) findViewById(llPwdLayoutId);
        int etBindPwdId = ResUtils.getId("etBindPwd", context);
        etBindPwd = (EditText) findViewById(etBindPwdId);
        int etPhoneNumId = ResUtils.getId("etPhoneNum", context);
        etPhoneNum = (EditText) findViewById(etPhoneNumId);
        int etVerifyCodeId = ResUtils.getId("etVerifyCode", context);
        etVerifyCode = (EditText) findViewById(etVerifyCodeId);
        int tvBindPwdErrorId = ResUtils.getId("tvBindPwdError", context);
        tvBindPwdError = (TextView) findViewById(tvBindPwdErrorId);
        int tvPhoneNumErrorId = ResUtils.getId("tvPhoneNumError", context);
        tvPhoneNumError = (TextView) findViewById(tvPhoneNumErrorId);
        int tvVerifyCodeErrorId = ResUtils.getId("tvVerifyCodeError", context);
        tvVerifyCodeError = (TextView) findViewById(tvVerifyCodeErrorId);
        int tvUserNameId = ResUtils.getId("tvUserName", context);
        tvUserName = (TextView) findViewById(tvUserNameId);
        int btnBackId = ResUtils.getId("btnBack", context);
        btnBack = (ImageView) findViewById(btnBackId);
        btnBack.setOnClickListener(backClick);
        int btnSendVerifyCodeId = ResUtils.getId("btnSendVerifyCode", context);
        btnSendVerifyCode = (Button) findViewById(btnSendVerifyCodeId);
        btnSendVerifyCode.setOnClickListener(sendVerifyCodeClick);
        int btnBindImmediatelyId = ResUtils.getId("btnBindImmediately", context);
        btnBindImmediately = (Button) findViewById(btnBindImmediatelyId);
        btnBindImmediately.setOnClickListener(bindImmediately);
        int btnDoItLaterId = ResUtils.getId("btnDoItLater", context);
        btnDoItLater = (Button) findViewById(btnDoItLaterId);
        btnDoItLater.setOnClickListener(doItLaterClick);
    }
    
    private void initData() {
        Intent intent = this.getIntent();
        // user is created only when extras exist; the exit handlers and both runnables call
        // methods on user, so this screen expects to be started with extras.
        if (intent != null && intent.getExtras() != null) {
            user = new User();
            response = intent.getExtras().getString("response");
            // setUserContent fills the fields of the passed User from the response string, and its
            // return value replaces user.
            user = user.setUserContent(user, response);
            tvUserName.setText(user.getUserName());
            // A missing "need_bind" extra reads as false, which hides the password row and makes
            // the bind reuse the stored password.
            needBindPwd = intent.getExtras().getBoolean("need_bind");
            if (!needBindPwd) {// 不需要绑定密码
                llPwdLayout.setVisibility(View.GONE);
            }
        }
    }
    
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelBindBI();
            // Records today's date under "bind_cancle_time" in shared preferences, the same key
            // that "do it later" writes.
            CommonUtils.putSPString(context, "bind_cancle_time",
                    CommonUtils.getToday());
            CommonUtils.hideSoftKeyboard(context);
            qUser = user.setQUser(response);
            // Skipping the bind still completes the login: the callback gets the user built from
            // the original response.
            Config.loginCallback.onSuccess(qUser);
            ActivityStackManager.getAppManager().finishAllActivity();
        }
    };
    private void cancelBindBI() {
    }
    @Override
    public void onBackPressed() {
        cancelBindBI();
        CommonUtils.hideSoftKeyboard(this);
        qUser = user.setQUser(response);
        Config.loginCallback.onSuccess(qUser);
        super.onBackPressed();
        ActivityStackManager.getAppManager().finishAllActivity();
    }
    
    View.OnClickListener doItLaterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtils.putSPString(context, "bind_cancle_time",
                    CommonUtils.getToday());
            CommonUtils.hideSoftKeyboard(context);
            qUser = user.setQUser(response);
            Config.loginCallback.onSuccess(qUser);
            ActivityStackManager.getAppManager().finishAllActivity();
        }
    };
    
    View.OnClickListener sendVerifyCodeClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // checkPhoneNum receives the error view along with the trimmed number; a valid number
            // hides that view here.
            boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText()
                    .toString().trim(), tvPhoneNumError);
            if (isNumOk) {
                tvPhoneNumError.setVisibility(View.GONE);
                // The countdown starts on the button before the request is sent, so it runs
                // whether or not the code is delivered.
                CommonUtils.countDown(context, btnSendVerifyCode);
                CommonUtils.hideSoftKeyboard(context);
                sendIdentifyingCode();
            }
        }
    };
    View.OnClickListener bindImmediately = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both checks run before any of their results are combined, so one tap updates the
            // error view of every field rather than stopping at the first bad one.
            boolean isNumOk = CommonUtils.checkPhoneNum(etPhoneNum.getText()
                    .toString().trim(), tvPhoneNumError);
            boolean isCodeOk = CommonUtils.checkIdentifyingCode(etVerifyCode
                    .getText().toString().trim(), tvVerifyCodeError);
            if (isNumOk) {
                tvPhoneNumError.setVisibility(View.GONE);
            }
            if (isCodeOk) {
                tvVerifyCodeError.setVisibility(View.GONE);
            }
            // When no password is required isPwdOk is forced to true, so the final test depends
            // only on phone and code.
            boolean isPwdOk = false;
            if (needBindPwd) {
                isPwdOk = CommonUtils.checkPassword(etBindPwd.getText()
                        .toString().trim(), tvBindPwdError);
                if (isPwdOk) {
                    tvBindPwdError.setVisibility(View.GONE);
                }
            } else {
                isPwdOk = true;
            }
            if (isNumOk && isCodeOk && isPwdOk) {
                // resetErrorTextView hides only the phone and code error views; the password error
                // view is hidden separately above.
                resetErrorTextView();
                CommonUtils.hideSoftKeyboard(context);
                bindImmediately();
            }
        }
    };
    
    private void resetErrorTextView() {
        tvPhoneNumError.setVisibility(View.GONE);
        tvVerifyCodeError.setVisibility(View.GONE);
    }
    
    private void bindImmediately() {
        // Bind is disabled and a loading dialog shown until myHandler gets MSG_BIND_SUCCESS,
        // MSG_BIND_FAIL or MSG_RESPONSE_NULL, each of which re-enables the button and dismisses
        // the dialog, which blocks duplicate submits.
        btnBindImmediately.setClickable(false);
        showLoadingDialog();
        new Thread(bindRunnable).start();
    }
    
    /**
     * 发送验证码
     */
    private void sendIdentifyingCode() {
        // No loading dialog here; the result appears only as a toast from myHandler.
        new Thread(sendIdentifyingCodeRunnable).start();
    }
    
    protected final int MSG_SEND_CODE_SUCCESS = 1;
    protected final int MSG_SEND_CODE_FAIL = 2;
    protected final int MSG_BIND_SUCCESS = 3;
    protected final int MSG_BIND_FAIL = 4;
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SEND_CODE_SUCCESS:
                String sendCodeSuccess = ResUtils.getString("send_verify_code_success", context);
                CommonUtils.showToast(context, sendCodeSuccess);
                break;
            case MSG_SEND_CODE_FAIL:
                // msg.obj holds the server message read by JsonUtils.getMsg in
                // sendIdentifyingCodeRunnable.
                CommonUtils.showToast(context, msg.obj + "");
                break;
            case MSG_BIND_SUCCESS:
                btnBindImmediately.setClickable(true);
                dismissLoadingDialog();
                bindPhoneNumBI();
                String bindSuccess = ResUtils.getString("bind_success",context);
                CommonUtils.showToast(context, bindSuccess);
                // The QUser comes from the original response string, not from the user fields
                // changed by bindRunnable.
                qUser = user.setQUser(response);
                Config.loginCallback.onSuccess(qUser);
                ActivityStackManager.getAppManager().finishAllActivity();
                break;
            case MSG_BIND_FAIL:
                btnBindImmediately.setClickable(true);
                dismissLoadingDialog();
                String bindFailed = ResUtils.getString("bind_failed",context);
                // The localized failure prefix is followed directly by the server message carried
                // in msg.obj.
                CommonUtils.showToast(context, bindFailed + msg.obj);
                break;
            case MSG_RESPONSE_NULL:
                btnBindImmediately.setClickable(true);
                dismissLoadingDialog();
                String serverException = ResUtils.getString("server_exception",context);
                CommonUtils.showToast(context, serverException);
                break;
            }
        };
    };
    
    private void bindPhoneNumBI() {
    }
    
    Runnable bindRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread; it reads the current text of the input fields at the moment
            // the thread starts.
            String uid = user.getUid();
            String token = user.getToken();
            String phoneNum = etPhoneNum.getText().toString().trim();
            String code = etVerifyCode.getText().toString().trim();
            // The password to encrypt comes from the new-password field when binding one,
            // otherwise from the password already held in user.
            String password = "";
            if (needBindPwd) {// 需要绑定密码
                password = RSA.encryptByPublic(etBindPwd.getText().toString()
                        .trim());
            } else {// 使用之前输入的密码
                password = RSA.encryptByPublic(user.getPassword());
            }
            // BindCons builds the request body from phone number, user name, uid, SMS code and
            // token.
            RequestBody body = BindCons.getCons().getBindPhoneRequestBody(
                    context, phoneNum, user.getUserName(), uid, code, token);
            // This local response hides the field of the same name; the field keeps the login
            // response needed for the QUser.
            String response = NetRequest.getRequest().post(context,
                    "https://sdk.platform.example:8888/sdk/android/bindphone", body);
            Message msg = new Message();
            if (null != response) {
                // getRC reports whether the server marked the call as successful; otherwise the
                // server message is forwarded as msg.obj.
                if (JsonUtils.getRC(response)) {
                    // With a new password, the account name becomes the phone number and the
                    // trimmed, unencrypted password is kept in user.
                    if (needBindPwd) {
                        user.setUserName(phoneNum);
                    }
                    if (needBindPwd) {
                        user.setPassword(etBindPwd.getText().toString().trim());
                    } else {
                        user.setPassword(user.getPassword());
                    }
                    user.setToken(token);
                    user.setUid(uid);
                    user.setMoblie(phoneNum);
                    user.setType(2);
                    user.setPhone("");
                    // The updated user is saved through DBManager before the success message is
                    // sent, so the record exists when the handler ends the flow.
                    DBManager.getManager(context).saveUser(user, context);
                    msg.what = MSG_BIND_SUCCESS;
                } else {
                    msg.what = MSG_BIND_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
                myHandler.sendMessage(msg);
            } else {// 请求失败，response为null
                // A null reply from NetRequest means the request itself failed, which maps to the
                // generic server-exception toast.
                myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
            }
        }
    };
    
    Runnable sendIdentifyingCodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses uid and token from the user parsed in initData together with the trimmed phone
            // number.
            String phoneNum = etPhoneNum.getText().toString().trim();
            RequestBody body = BindCons.getCons().getSendCodeRequestBody(
                    context, user.getUid(), user.getToken(), phoneNum);
            String response = NetRequest.getRequest().post(context,
                    "https://sdk.platform.example:8888/sdk/android/getsmscode", body);
            Message msg = new Message();
            if (null != response) {
                if (JsonUtils.getRC(response)) {
                    msg.what = MSG_SEND_CODE_SUCCESS;
                } else {
                    msg.what = MSG_SEND_CODE_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
                myHandler.sendMessage(msg);
            } else {// 请求失败，response为null
                myHandler.sendEmptyMessage(MSG_RESPONSE_NULL);
            }
        }
    };
    
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i( "onDestroy");
    }
}
