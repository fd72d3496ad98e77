/*
 * Tests the register screen's phone and name tabs and the password setup screen under Robolectric.
 * Each submit is checked first for local validation, which sends nothing. It is then checked for
 * the disclaimer checkbox, a repeat-click guard, and the server's error, no-reply and success
 * cases. pastFastClick comes before a deliberate click so the guard lets it through; the tests
 * trip the guard with an immediate second click. Register SMS requests carry type "1", against "3"
 * for recovery.
 */
package com.weltanor.libs.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.weltanor.libs.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class RegisterActivityTest extends SdkTestBase {

    private RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }




    @Test
    public void phoneTabSendsAndVerifiesTheCodeAndTheCheckRefusesTheStandIn() throws Exception {
        RegisterActivity activity = open();
        // "12345" is refused locally with phone_num_error and sends no request.
        type(activity, "etRegisterPhoneNum", "12345");
        view(activity, "btnSendVerifyCode").performClick();
        assertEquals(text("phone_num_error"), textOf(activity, "tvPhoneNumError"));
        assertNoRequest();

        type(activity, "etRegisterPhoneNum", "13800000000");
        answer(SIGNED_ANSWER);
        view(activity, "btnSendVerifyCode").performClick();
        Map<String, String> form = takeForm("/sdk/android/getsmscode");
        assertEquals("1", form.get("type"));
        assertEquals("13800000000", form.get("phone"));
        assertSigned(form);

        type(activity, "etVerifyCode", "1234");
        // With cbAgree unchecked, the submit only toasts please_agree_disclaimer and sends
        // nothing.
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("please_agree_disclaimer"));
        assertNoRequest();

        ((CheckBox) view(activity, "cbAgree")).setChecked(true);
        pastFastClick();
        answerCode(3, "code wrong");
        // The second click right after the first is refused with please_do_not_click_repeat. Only
        // one verifysmscode request goes out, which the final assertNoRequest confirms.
        view(activity, "btnRegisterImmediately").performClick();
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("please_do_not_click_repeat"));
        form = takeForm("/sdk/android/verifysmscode");
        assertEquals("1", form.get("type"));
        assertEquals("13800000000", form.get("phone"));
        assertEquals("1234", form.get("smscode"));
        assertSigned(form);
        awaitToast("code wrong");
        assertNoRequest();

        pastFastClick();
        answer(SIGNED_ANSWER);
        view(activity, "btnRegisterImmediately").performClick();
        takeForm("/sdk/android/verifysmscode");
        // The null check is needed because getLatestDialog returns null until a dialog has been
        // shown. Success closes the loading dialog and starts nothing here.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void leavingWhileTheCodeIsCheckedEndsQuietly() throws Exception {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity activity = controller.get();
        type(activity, "etRegisterPhoneNum", "13800000000");
        type(activity, "etVerifyCode", "1234");
        ((CheckBox) view(activity, "cbAgree")).setChecked(true);
        pastFastClick();
        view(activity, "btnRegisterImmediately").performClick();
        takeForm("/sdk/android/verifysmscode");
        // The activity is destroyed while its request is still unanswered, and the request then
        // gets no reply. The test expects the loading dialog to end up dismissed without an
        // exception.
        controller.pause().stop().destroy();
        noAnswer();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setupPasswordComparesThenRegistersThePhone() throws Exception {
        Intent intent = new Intent(app, SetupPwdActivity.class).putExtra("phone_num", "13800000000").putExtra("code", "1234");
        SetupPwdActivity activity = Robolectric.buildActivity(SetupPwdActivity.class, intent).setup().get();
        // The account shown is the phone_num extra.
        assertEquals("13800000000", textOf(activity, "tvAccount"));
        type(activity, "etPwd1", "secret1");
        type(activity, "etPwd2", "secret2");
        view(activity, "btnRegister").performClick();
        assertEquals("前后输入的密码不一致", textOf(activity, "tvPwd2Error"));
        assertNoRequest();

        type(activity, "etPwd2", "secret1");
        answerCode(6, "phone used");
        view(activity, "btnRegister").performClick();
        // The phone number is sent as both account and phone, smscode comes from the code extra,
        // and the password is checked with assertEncrypted.
        Map<String, String> form = takeForm("/sdk/android/registerphone");
        assertEquals("13800000000", form.get("account"));
        assertEquals("13800000000", form.get("phone"));
        assertEquals("1234", form.get("smscode"));
        assertEncrypted("secret1", form.get("password"));
        assertSigned(form);
        awaitToast("phone used");

        noAnswer();
        view(activity, "btnRegister").performClick();
        awaitToast(text("server_exception"));
    }

    @Test
    public void nameTabChecksTheFormThenRegistersTheName() throws Exception {
        RegisterActivity activity = open();
        view(activity, "btnUsernameRegister").performClick();
        // The name tab is shown through the main looper, so it is idled before typing.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, "etUserName", "ab");
        type(activity, "etPassword", "12");
        type(activity, "etPassword2", "13");
        ((CheckBox) view(activity, "cbAgree")).setChecked(true);
        // One click shows all three field errors at once: a two-letter name, a two-digit password
        // and a mismatch. So the test expects every field to be checked, with no stop at the first
        // failure.
        view(activity, "btnRegisterImmediately").performClick();
        assertEquals(text("user_name_error"), textOf(activity, "tvUsernameError"));
        assertEquals(text("password_error"), textOf(activity, "tvPasswordError"));
        assertEquals("前后输入的密码不一致", textOf(activity, "tvPasswordError2"));
        assertNoRequest();

        type(activity, "etUserName", "player01");
        type(activity, "etPassword", "secret1");
        type(activity, "etPassword2", "secret1");
        ((CheckBox) view(activity, "cbAgree")).setChecked(false);
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("please_agree_disclaimer"));

        ((CheckBox) view(activity, "cbAgree")).setChecked(true);
        pastFastClick();
        answerCode(3, "name taken");
        view(activity, "btnRegisterImmediately").performClick();
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("please_do_not_click_repeat"));
        // The name and password go to registeraccount. Code 3 surfaces the server msg, no reply
        // gives server_exception, and a signed success closes the dialog and starts nothing.
        Map<String, String> form = takeForm("/sdk/android/registeraccount");
        assertEquals("player01", form.get("account"));
        assertEncrypted("secret1", form.get("password"));
        assertSigned(form);
        awaitToast("name taken");

        pastFastClick();
        noAnswer();
        view(activity, "btnRegisterImmediately").performClick();
        awaitToast(text("server_exception"));

        pastFastClick();
        answer(SIGNED_ANSWER);
        view(activity, "btnRegisterImmediately").performClick();
        takeForm("/sdk/android/registeraccount");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void clickHereBackAndDisclaimer() {
        RegisterActivity activity = open();
        // btnDisclaimer opens a dialog with a confirm button. tvClickHere switches to the name
        // tab, so etUserName exists after the idle, and back starts LoginActivity and finishes.
        view(activity, "btnDisclaimer").performClick();
        assertNotNull(inDialog("btnDisclaimerConfirm"));

        view(activity, "tvClickHere").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(activity, "etUserName"));

        activity.onBackPressed();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
