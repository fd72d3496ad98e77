/*
 * Tests the password recovery screens under Robolectric: picking a method, sending and checking an
 * SMS code by phone, setting the new password, and the name page. Each next screen is built
 * afresh, from the recorded Intent where extras matter, since Robolectric records started
 * activities instead of launching them. Replies are queued with answer, answerCode or noAnswer
 * before the click, and takeForm reads back the form sent to each path; recovery SMS requests
 * carry type "3".
 */
package com.weltanor.libs.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.weltanor.libs.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

public class RecoveryTest extends SdkTestBase {


    /**
     * Returns the class name of the activity that the given one started. It throws
     * NullPointerException if nothing was started, so use it only where a start is expected.
     */
    private String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void forgotPasswordByPhoneSendsAndVerifiesTheCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(login, "btnForgotPwd").performClick();
        assertEquals(FindPwdMethodActivity.class.getName(), started(login));
        FindPwdMethodActivity method = Robolectric.buildActivity(FindPwdMethodActivity.class).setup().get();
        view(method, "btnFindByPhone").performClick();
        assertEquals(FindPwdByPhoneActivity.class.getName(), started(method));

        FindPwdByPhoneActivity activity = Robolectric.buildActivity(FindPwdByPhoneActivity.class).setup().get();
        // "2380000000" is refused locally with phone_num_error and sends no request, while
        // "13800000000" below is accepted.
        type(activity, "etPhoneNum", "2380000000");
        view(activity, "btnSendVerifyCode").performClick();
        assertEquals(text("phone_num_error"), textOf(activity, "tvPhoneNumError"));
        assertNoRequest();

        type(activity, "etPhoneNum", "13800000000");
        answer(SIGNED_ANSWER);
        view(activity, "btnSendVerifyCode").performClick();
        Map<String, String> form = takeForm("/sdk/android/getsmscode");
        assertEquals("3", form.get("type"));
        assertEquals("13800000000", form.get("phone"));
        assertSigned(form);

        // Code 4 with msg "code expired" is shown as that msg in a toast.
        type(activity, "etVerifyCode", "5678");
        answerCode(4, "code expired");
        view(activity, "btnNextStep").performClick();
        form = takeForm("/sdk/android/verifysmscode");
        assertEquals("3", form.get("type"));
        assertEquals("13800000000", form.get("phone"));
        assertEquals("5678", form.get("smscode"));
        awaitToast("code expired");

        // A signed success closes the loading dialog, and this screen starts no next screen.
        answer(SIGNED_ANSWER);
        view(activity, "btnNextStep").performClick();
        takeForm("/sdk/android/verifysmscode");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));

        // Back starts the method screen instead of only finishing.
        activity.onBackPressed();
        assertEquals(FindPwdMethodActivity.class.getName(), started(activity));
    }

    @Test
    public void resetChecksThePasswordsThenOpensLoginFilledIn() throws Exception {
        Intent intent = new Intent(app, RetrieveConfirmActivity.class).putExtra("phone_num", "13800000000").putExtra("code", "5678");
        RetrieveConfirmActivity activity = Robolectric.buildActivity(RetrieveConfirmActivity.class, intent).setup().get();
        // Mismatched passwords show the fixed mismatch text under the second field, and a matching
        // one-character password shows password_error under the first. Neither case sends a
        // request.
        type(activity, "etNewPwd", "newpass1");
        type(activity, "etNewPwd2", "newpass2");
        view(activity, "btnCofirm").performClick();
        assertEquals("前后输入的密码不一致", textOf(activity, "tvNewPwdError2"));
        type(activity, "etNewPwd", "1");
        type(activity, "etNewPwd2", "1");
        view(activity, "btnCofirm").performClick();
        assertEquals(text("password_error"), textOf(activity, "tvNewPwdError"));
        assertNoRequest();

        type(activity, "etNewPwd", "newpass1");
        type(activity, "etNewPwd2", "newpass1");
        // A failing code shows the SDK's modify_failed text rather than the server msg, and no
        // reply shows server_exception.
        answerCode(8, "no such phone");
        view(activity, "btnCofirm").performClick();
        Map<String, String> form = takeForm("/sdk/android/resetpassword");
        assertEquals("13800000000", form.get("phone"));
        assertEquals("5678", form.get("smscode"));
        // phone and smscode come from the Intent extras phone_num and code. The password is
        // checked with assertEncrypted, not compared as typed.
        assertEncrypted("newpass1", form.get("password"));
        assertSigned(form);
        awaitToast(text("modify_failed"));

        noAnswer();
        view(activity, "btnCofirm").performClick();
        awaitToast(text("server_exception"));

        // Success toasts, starts LoginActivity and finishes. The login screen built from that
        // Intent opens with the phone as the name and the new password filled in.
        answerCode(0, "ok");
        view(activity, "btnCofirm").performClick();
        awaitToast(text("modify_success"));
        Intent login = nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginActivity filled = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("13800000000", textOf(filled, "etLoginUserName"));
        assertEquals("newpass1", textOf(filled, "etLoginPwd"));
        // The filled login screen shows a dialog holding change_account_btn; the test presses it,
        // then sleeps 1.5 s of real time before ending.
        inDialog("change_account_btn").performClick();
        Thread.sleep(1500);
    }

    @Test
    public void retrieveScreenSendsAndChecksTheCodeOrShowsTheNamePage() throws Exception {
        RetrievePwdActivity activity = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        type(activity, "etPhoneNum", "13800000000");
        // Code 0 toasts send_verify_code_success and disables the send button. That is why the
        // failing send below uses a second screen, again, whose button is still enabled.
        answerCode(0, "ok");
        view(activity, "btnSendVerifyCode").performClick();
        Map<String, String> form = takeForm("/sdk/android/getsmscode");
        assertEquals("3", form.get("type"));
        assertEquals("13800000000", form.get("phone"));
        awaitToast(text("send_verify_code_success"));
        assertFalse(view(activity, "btnSendVerifyCode").isEnabled());
        RetrievePwdActivity again = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        type(again, "etPhoneNum", "13800000000");
        answerCode(4, "too often");
        view(again, "btnSendVerifyCode").performClick();
        takeForm("/sdk/android/getsmscode");
        awaitToast("too often");

        type(activity, "etVerifyCode", "5678");
        answerCode(4, "code expired");
        view(activity, "btnNextStep").performClick();
        form = takeForm("/sdk/android/verifysmscode");
        assertEquals("5678", form.get("smscode"));
        awaitToast("code expired");

        // After a successful check, the next screen starts from the reply callback, so the test
        // waits for it. The Intent carries phone_num and code, the extras the reset test feeds to
        // RetrieveConfirmActivity.
        answerCode(0, "ok");
        view(activity, "btnNextStep").performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = nextStarted(activity);
        assertEquals(RetrieveConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", next.getStringExtra("phone_num"));
        assertEquals("5678", next.getStringExtra("code"));

        // The switch to the name page runs through the main looper, so it is idled before
        // checking. The phone field is then gone, and flContenter holds the name_retrieve_content
        // text exactly once.
        view(activity, "btnUsernameRetrieve").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view(activity, "etPhoneNum"));
        ArrayList<View> page = new ArrayList<View>();
        view(activity, "flContenter").findViewsWithText(page, text("name_retrieve_content"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, page.size());
    }

    @Test
    public void checkingTheCodeWithNoAnswerClosesTheLoadingDialog() throws Exception {
        RetrievePwdActivity activity = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        type(activity, "etPhoneNum", "13800000000");
        type(activity, "etVerifyCode", "5678");
        // With no reply, the check toasts server_exception and must still dismiss its loading
        // dialog.
        noAnswer();
        view(activity, "btnNextStep").performClick();
        awaitToast(text("server_exception"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void byServiceShowsAndGoesBackToTheMethodScreen() {
        FindPwdMethodActivity method = Robolectric.buildActivity(FindPwdMethodActivity.class).setup().get();
        // The service screen's back icon starts the method screen again and finishes itself.
        view(method, "btnFindByService").performClick();
        assertEquals(FindPwdByServiceActivity.class.getName(), started(method));
        FindPwdByServiceActivity service = Robolectric.buildActivity(FindPwdByServiceActivity.class).setup().get();
        view(service, "ivBack").performClick();
        assertEquals(FindPwdMethodActivity.class.getName(), started(service));
        assertTrue(service.isFinishing());
    }
}
