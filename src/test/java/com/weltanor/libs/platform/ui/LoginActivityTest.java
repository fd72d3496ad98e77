/*
 * Exercises LoginActivity and the screens around it against a mock server and the local user
 * database. Input is checked locally before any request. The login form goes out signed with an
 * encrypted password, and server messages or a missing answer become toasts. Because the
 * SIGNED_ANSWER body is refused, the success path is reached another way: the private user and
 * qUser fields are set and handleLoginSuccess and showSelectDialog are invoked by reflection.
 * Other tests cover saved accounts filling in and logging in on start, the account popup,
 * DBManager ordering and delete counts, back handling, BasicActivity and ScreenShotActivity.
 */
package com.weltanor.libs.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.weltanor.libs.SdkTestBase;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.entity.QUser;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginActivityTest extends SdkTestBase {

    /**
     * setup() runs create, start and resume, so anything the screen does on start, such as the
     * saved-account login, has already happened on return.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types both fields and presses btnLogin, the only way these tests trigger a manual login.
     */
    private void fill(LoginActivity activity, String name, String password) {
        type(activity, "etLoginUserName", name);
        type(activity, "etLoginPwd", password);
        view(activity, "btnLogin").performClick();
    }

    /**
     * Saves a user whose uid and token are derived from the name, for example player01 gets
     * guid-player01 and token-player01.
     */
    private User saved(String name, String password, String phone) {
        User user = new User();
        user.setUserName(name);
        user.setPassword(password);
        user.setUid("guid-" + name);
        user.setToken("token-" + name);
        user.setPhone(phone);
        DBManager.getManager(app).saveUser(user, app);
        return user;
    }

    @Test
    public void loginSendsAccountAndEncryptedPasswordAndTheCheckRefusesTheStandIn() throws Exception {
        LoginActivity activity = open();
        // With no saved accounts, the account picker button is hidden.
        assertEquals(View.GONE, view(activity, "btnSpinner").getVisibility());

        // abc fails the name check and 12 fails the password check. Each error shows under its
        // field and no request is sent.
        fill(activity, "abc", "secret1");
        TextView nameError = view(activity, "tvUsernameError");
        assertEquals(View.VISIBLE, nameError.getVisibility());
        assertEquals(text("user_name_error"), nameError.getText().toString());
        fill(activity, "player01", "12");
        assertEquals(text("password_error"), textOf(activity, "tvPwdError"));
        assertNoRequest();

        answer(SIGNED_ANSWER);
        fill(activity, "player01", "secret1");
        // The loading dialog is up while the request runs and closes once the refused answer is
        // handled. Nothing is then reported, saved or logged in.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Map<String, String> form = takeForm("/gamesdk/android/login");
        assertEquals("player01", form.get("account"));
        // The password must not travel as typed, so assertEncrypted checks the form value against
        // secret1.
        assertEncrypted("secret1", form.get("password"));
        assertSigned(form);
        await(() -> !loading.isShowing());
        assertTrue(cb.calls.isEmpty());
        assertFalse(Config.isLogin);
        assertTrue(DBManager.getManager(app).getAllUsers(app).isEmpty());
    }

    @Test
    public void loginShowsServerMessageAndServerFailure() throws Exception {
        LoginActivity activity = open();
        answerCode(2, "wrong password");
        fill(activity, "player01", "secret1");
        awaitToast("wrong password");

        // A missing reply shows server_exception instead of a server message.
        noAnswer();
        fill(activity, "player01", "secret1");
        awaitToast(text("server_exception"));
    }

    @Test
    public void behindTheCheckTheUserIsSavedAndSetOrAskedToBind() throws Exception {
        LoginActivity activity = open();
        // A second activity is opened for the bind prompt because the first one finishes inside
        // handleLoginSuccess.
        LoginActivity second = open();
        User user = new User();
        user.setUserName("player01");
        user.setPassword("secret1");
        user.setPhone("13800000000");
        QUser qUser = new QUser();
        set(activity, "user", user);
        set(activity, "qUser", qUser);
        // handleLoginSuccess reads the two fields just set. It makes user the current login user,
        // sets isLogin, hands qUser to the callback, saves user to the database and finishes.
        Method success = LoginActivity.class.getDeclaredMethod("handleLoginSuccess");
        success.setAccessible(true);
        success.invoke(activity);
        assertSame(user, Config.getConfig().getCurrentLoginUser());
        assertTrue(Config.isLogin);
        assertSame(qUser, cb.user);
        assertEquals("player01", DBManager.getManager(app).getAllUsers(app).get(0).getUserName());
        assertTrue(activity.isFinishing());

        // With the phone cleared, the prompt names the account. Confirming starts BindActivity
        // with the user as bind_user, in the common bind mode.
        user.setPhone("");
        Method ask = LoginActivity.class.getDeclaredMethod("showSelectDialog", User.class);
        ask.setAccessible(true);
        ask.invoke(second, user);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(textOf(dialog, "tvReminderContent").contains("player01"));
        view(dialog, "tvBindImmediately").performClick();
        Intent bind = nextStarted(second);
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("player01", ((User) bind.getParcelableExtra("bind_user")).getUserName());
        assertEquals(Config.BIND_COMMON, Config.BIND);
    }

    /**
     * getDeclaredField looks only at the target's own class, so the field must be declared on
     * LoginActivity itself.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void savedAccountsFillLogInAndCanBePickedOrDeleted() throws Exception {
        // player02 was saved last. Opening the screen fills that account and logs it in at once,
        // so its login form is sent during setup.
        saved("player01", "secret1", "");
        saved("player02", "secret2", "13800000000");
        answerCode(2, "wrong password");
        LoginActivity activity = open();
        assertEquals("player02", textOf(activity, "etLoginUserName"));
        Map<String, String> form = takeForm("/gamesdk/android/login");
        assertEquals("player02", form.get("account"));
        awaitToast("wrong password");

        // Pressing login again offers a dialog. choosing change_account_btn sends nothing, and the
        // 2.5 s sleep leaves time for any late request to appear.
        view(activity, "btnLogin").performClick();
        inDialog("change_account_btn").performClick();
        Thread.sleep(2500);
        assertNoRequest();

        view(activity, "btnSpinner").performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The list keeps the most recently saved account first, so row 1 is player01. Picking it
        // fills both name and password.
        list.performItemClick(null, 1, 1);
        assertEquals("player01", textOf(activity, "etLoginUserName"));
        assertEquals("secret1", textOf(activity, "etLoginPwd"));

        view(activity, "btnSpinner").performClick();
        list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The row is built straight from the adapter so its delete button can be pressed. After
        // confirming, the adapter and the database both drop player01, and the name field clears.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("player01", textOf(row, "tvItemUserName"));
        view(row, "btnDeleteUser").performClick();
        inDialog("btnDeleteConfirm").performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<User> left = DBManager.getManager(app).getAllUsers(app);
        assertEquals(1, left.size());
        assertEquals("player02", left.get(0).getUserName());
        assertEquals("", textOf(activity, "etLoginUserName"));
    }

    @Test
    public void startedFilledInWhileAnAccountIsSavedLogsInOnceAndLeavesNoDialog() throws Exception {
        // Name and password extras take precedence over the saved account. Exactly one login goes
        // out, for 13800000000, and no dialog is left showing.
        saved("player01", "secret1", "");
        answerCode(2, "wrong password");
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra("userName", "13800000000").putExtra("password", "newpass1");
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals("13800000000", takeForm("/gamesdk/android/login").get("account"));
        awaitToast("wrong password");
        assertNoRequest();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void userInfoTakesThePhoneFromThePhoneField() {
        // The phone is read from the phone key under content.
        QUser user = JsonUtils.getUserInfo(
                "{\"content\":{\"phone\":\"13800000000\",\"last_logintime\":\"1700000000\",\"account\":\"player01\"}}");
        assertEquals("13800000000", user.getPhoneNum());
    }

    @Test
    public void dbManagerUpdatesByNameMakesItLastUsedAndCountsDeletes() {
        DBManager db = DBManager.getManager(app);
        User first = saved("player01", "secret1", "");
        saved("player02", "secret2", "");
        // Saving an existing name updates that row instead of adding one, and moves it to the
        // front. deleteUser returns the number of rows removed: 1 the first time, then 0.
        first.setPassword("changed1");
        db.saveUser(first, app);
        List<User> users = db.getAllUsers(app);
        assertEquals(2, users.size());
        assertEquals("player01", users.get(0).getUserName());
        assertEquals("changed1", users.get(0).getPassword());
        assertEquals(1, db.deleteUser(first));
        assertEquals(0, db.deleteUser(first));
    }

    @Test
    public void backCancelsUnlessALoginRuns() throws Exception {
        LoginActivity activity = open();
        // The two-second body delay keeps the login running when back is pressed. Back then only
        // toasts loginning and reports nothing until the late answer's message arrives.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"late\"}").setBodyDelay(2, TimeUnit.SECONDS));
        fill(activity, "player01", "secret1");
        takeForm("/gamesdk/android/login");
        activity.onBackPressed();
        awaitToast(text("loginning"));
        assertTrue(cb.calls.isEmpty());
        awaitToast("late");

        // Once no login is running, ivLoginBack reports cancel and finishes the screen.
        view(activity, "ivLoginBack").performClick();
        assertEquals("cancel", cb.calls.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void basicEntryOpensLoginOrCancels() {
        // btnWeltanorLogin opens LoginActivity, and back from a fresh BasicActivity reports
        // cancel.
        BasicActivity basic = Robolectric.buildActivity(BasicActivity.class).setup().get();
        view(basic, "btnWeltanorLogin").performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(basic).getComponent().getClassName());

        basic = Robolectric.buildActivity(BasicActivity.class).setup().get();
        basic.onBackPressed();
        assertEquals("cancel", cb.calls.get(0));
    }

    @Test
    public void screenShotNamesTheAccountAndSavesTheScreen() {
        Intent intent = new Intent(app, ScreenShotActivity.class).putExtra("", "player01");
        // The account name from the intent appears in the reminder text. Confirming inserts one
        // record through the content resolver and finishes the screen.
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class, intent).setup().get();
        assertTrue(textOf(activity, "tvReminderContent").contains("player01"));
        view(activity, "tvConfirm").performClick();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(activity.isFinishing());
    }
}
