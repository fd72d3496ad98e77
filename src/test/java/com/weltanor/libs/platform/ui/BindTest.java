/*
 * Exercises the two phone-binding screens. BindActivity opens with a User in the bind_user extra
 * and a Config.BIND mode. It checks the phone, requests an SMS code, verifies it, and then either
 * returns to login or, in pay mode, closes the SDK screens. PhoneNumBindActivity opens with a
 * login answer JSON and a need_bind flag, takes the account, uid and token from that answer, and
 * sends them with the typed phone and code to bindphone. On success it saves the user and reports
 * login through cb. Each test checks the forms sent, the toasts and the dialog state after every
 * server answer.
 */
package com.weltanor.libs.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.weltanor.libs.SdkTestBase;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class BindTest extends SdkTestBase {

    /**
     * Login answer handed to PhoneNumBindActivity. Its account player01, guid g-9 and token t-9
     * are the values every bind form must echo.
     */
    private static final String LOGIN_ANSWER =
            "{\"code\":0,\"msg\":\"ok\",\"data\":{\"account\":\"player01\",\"guid\":\"g-9\",\"token\":\"t-9\",\"phone\":\"\"}}";


    /**
     * Config.BIND is set before the activity is built so the screen starts in the chosen mode. The
     * user carries the same account, uid and token as LOGIN_ANSWER, so both screens are checked
     * against one account.
     */
    private BindActivity openBind(int bind) {
        Config.BIND = bind;
        User user = new User();
        user.setUserName("player01");
        user.setUid("g-9");
        user.setToken("t-9");
        Intent intent = new Intent(app, BindActivity.class).putExtra("bind_user", user);
        return Robolectric.buildActivity(BindActivity.class, intent).setup().get();
    }

    /**
     * With needBind false, llPwdLayout is hidden, as sendCodeMessageAndLater checks, and the tests
     * type a bind password only when needBind is true.
     */
    private PhoneNumBindActivity openPhoneNumBind(boolean needBind) {
        Intent intent = new Intent(app, PhoneNumBindActivity.class)
                .putExtra("response", LOGIN_ANSWER).putExtra("need_bind", needBind);
        return Robolectric.buildActivity(PhoneNumBindActivity.class, intent).setup().get();
    }

    /** The bindphone request carries the typed phone and code with the login answer's account, uid and token. */
    private void assertBindSentTheLoginAnswersValues(Map<String, String> form) {
        assertEquals("13800000000", form.get("phone"));
        assertEquals("player01", form.get("account"));
        assertEquals("g-9", form.get("guid"));
        assertEquals("1234", form.get("smscode"));
        assertEquals("t-9", form.get("token"));
    }

    @Test
    public void bindAfterLoginSendsAndVerifiesTheCodeAndTheCheckRefusesTheStandIn() throws Exception {
        BindActivity activity = openBind(Config.BIND_COMMON);
        // A three-digit number fails the local phone check: the error text shows and no request
        // goes out.
        type(activity, "etBindPhoneNum", "138");
        view(activity, "btnSendVerifyCode").performClick();
        assertEquals(text("phone_num_error"), textOf(activity, "tvPhoneNumError"));
        assertNoRequest();

        type(activity, "etBindPhoneNum", "13800000000");
        answer(SIGNED_ANSWER);
        view(activity, "btnSendVerifyCode").performClick();
        Map<String, String> form = takeForm("/sdk/android/getsmscode");
        // In this after-login flow, both the getsmscode and the verifysmscode forms carry type 2.
        assertEquals("2", form.get("type"));
        assertEquals("13800000000", form.get("phone"));

        type(activity, "etVerifyCode", "1234");
        // With cbAgree unchecked, the register press toasts please_agree_disclaimer, and the
        // disclaimer box is then ticked for the real attempts.
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("please_agree_disclaimer"));
        ((CheckBox) view(activity, "cbAgree")).setChecked(true);
        pastFastClick();
        // Code 3 refuses the SMS code and its message is toasted. The signed form carries account,
        // phone and code together.
        answerCode(3, "bad code");
        view(activity, "btnRegisterImmediately").performClick();
        form = takeForm("/sdk/android/verifysmscode");
        assertEquals("2", form.get("type"));
        assertEquals("player01", form.get("account"));
        assertEquals("13800000000", form.get("phone"));
        assertEquals("1234", form.get("smscode"));
        assertSigned(form);
        awaitToast("bad code");

        pastFastClick();
        // When the SDK refuses the answer's signature, the loading dialog closes and no further
        // request follows.
        answer(SIGNED_ANSWER);
        view(activity, "btnRegisterImmediately").performClick();
        takeForm("/sdk/android/verifysmscode");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNoRequest();

        // In the common bind mode, back returns to LoginActivity.
        activity.onBackPressed();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backFromThePaySideClosesEverySdkScreen() {
        // A second SDK screen is opened first to show that back in pay mode finishes it too.
        // Pay-mode back also starts no login screen and resets Config.BIND to 0.
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        BindActivity activity = openBind(Config.BIND_PAY);
        view(activity, "btnBack").performClick();
        assertTrue(other.isFinishing());
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));
        assertEquals(0, Config.BIND);
    }

    @Test
    public void bindWithPasswordSendsTheLoginAnswersValuesAndSavesTheUser() throws Exception {
        PhoneNumBindActivity activity = openPhoneNumBind(true);
        // The shown name comes from the account in the response extra, not from typed input.
        assertEquals("player01", textOf(activity, "tvUserName"));
        type(activity, "etPhoneNum", "13800000000");
        answerCode(0, "ok");
        view(activity, "btnSendVerifyCode").performClick();
        Map<String, String> form = takeForm("/sdk/android/getsmscode");
        // This screen's code request uses the keys mobile and quid, unlike BindActivity, which
        // sends phone.
        assertEquals("13800000000", form.get("mobile"));
        assertEquals("g-9", form.get("quid"));
        assertEquals("t-9", form.get("token"));
        awaitToast(text("send_verify_code_success"));

        type(activity, "etVerifyCode", "1234");
        type(activity, "etBindPwd", "newpass1");
        // A refused code is toasted as the bind_failed text followed by the server message, here
        // code wrong.
        answerCode(5, "code wrong");
        view(activity, "btnBindImmediately").performClick();
        form = takeForm("/sdk/android/bindphone");
        assertBindSentTheLoginAnswersValues(form);
        assertSigned(form);
        awaitToast(text("bind_failed") + "code wrong");

        // Success stores the typed phone and the new password in the database, reports login with
        // the answer's account and uid, and finishes the screen.
        answerCode(0, "ok");
        view(activity, "btnBindImmediately").performClick();
        awaitToast(text("bind_success"));
        List<User> users = DBManager.getManager(app).getAllUsers(app);
        assertEquals("13800000000", users.get(0).getMobile());
        assertEquals("newpass1", users.get(0).getPassword());
        assertEquals("login", cb.calls.get(0));
        assertEquals("player01", cb.user.getUserName());
        assertEquals("g-9", cb.user.getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindWithTheAccountsOwnPasswordSendsTheLoginAnswersValues() throws Exception {
        // Without the password row, the same bind fields go out and success still reports the
        // answer's uid.
        PhoneNumBindActivity activity = openPhoneNumBind(false);
        type(activity, "etPhoneNum", "13800000000");
        type(activity, "etVerifyCode", "1234");
        answerCode(0, "ok");
        view(activity, "btnBindImmediately").performClick();
        Map<String, String> form = takeForm("/sdk/android/bindphone");
        assertBindSentTheLoginAnswersValues(form);
        awaitToast(text("bind_success"));
        assertEquals("g-9", cb.user.getUid());
    }

    @Test
    public void bindWithNoAnswerClosesTheLoadingDialogAndCanBePressedAgain() throws Exception {
        PhoneNumBindActivity activity = openPhoneNumBind(true);
        type(activity, "etPhoneNum", "13800000000");
        type(activity, "etVerifyCode", "1234");
        type(activity, "etBindPwd", "newpass1");
        // With no reply, the loading dialog must close and the button must stay clickable, so the
        // user can press it again.
        noAnswer();
        view(activity, "btnBindImmediately").performClick();
        awaitToast(text("server_exception"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(view(activity, "btnBindImmediately").isClickable());
    }

    @Test
    public void sendCodeMessageAndLater() throws Exception {
        PhoneNumBindActivity activity = openPhoneNumBind(false);
        assertEquals(View.GONE, view(activity, "llPwdLayout").getVisibility());
        type(activity, "etPhoneNum", "13800000000");
        // A failed code request toasts the server message exactly as sent.
        answerCode(4, "too often");
        view(activity, "btnSendVerifyCode").performClick();
        awaitToast("too often");

        // btnDoItLater skips binding but still reports login with the answer's token, then
        // finishes the screen.
        view(activity, "btnDoItLater").performClick();
        assertEquals("login", cb.calls.get(0));
        assertEquals("t-9", cb.user.getToken());
        assertTrue(activity.isFinishing());
    }
}
