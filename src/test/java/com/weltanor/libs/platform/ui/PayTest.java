/*
 * Drives the pay flow under Robolectric, from the game's qPay call through the pay screen, the
 * order request, the WeChat result screen and the web pay page, and checks what reaches the game's
 * callback cb. Tests set login state with loggedIn and, where the buttons matter, the served pay
 * channels in the static PayType.payType before opening the pay screen. Server replies are queued
 * with answer, answerCode or noAnswer before the click that sends a request, and takeForm then
 * reads back the form sent to a path. cb.calls accumulates within a test, so later checks index
 * past earlier results.
 */
package com.weltanor.libs.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weltanor.libs.SdkTestBase;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.pay.PayType;
import com.weltanor.libs.pay.QPayInfo;
import com.weltanor.libs.pay.RoleInfo;
import com.weltanor.libs.platform.QPlatformManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayTest extends SdkTestBase {

    /**
     * With full false, the description, extension and role stay unset;
     * optionalOrderFieldsAreLeftOutWhenEmpty relies on that to see those form keys dropped. Price
     * "600" with amount 2 is expected in the form as money "600", not 1200.
     */
    private QPayInfo payInfo(boolean full) {
        QPayInfo info = new QPayInfo();
        info.setCpOrderId("order-1");
        info.setProId("gem_60");
        info.setProName("60 gems");
        info.setPrice("600");
        info.setAmount(2);
        info.setNotify_url("https://game.example/notify");
        if (full) {
            info.setProDes("a bag of gems");
            info.setCpExt("ext-1");
            RoleInfo role = new RoleInfo();
            role.setRole_id("r-7");
            role.setServer_id("s-3");
            info.setRoleInfo(role);
        }
        return info;
    }

    /** The game calls qPay; the pay screen starts with what qPay handed on. */
    private PayActivity openPay(QPayInfo info) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QPlatformManager.getManager().qPay(game, info, cb);
        // nextStarted returns the Intent that qPay recorded on the game activity, since
        // Robolectric records starts instead of launching them. Building PayActivity from that
        // Intent, not a fresh one, keeps the extras qPay set.
        Intent intent = nextStarted(game);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void payNeedsLoginThenShowsTheOrderAndOnlyTheServedPayButtons() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QPlatformManager.getManager().qPay(game, payInfo(true), cb);
        // Without a login, qPay only toasts and starts nothing, hence the null check.
        assertEquals(text("not_login_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(game));

        loggedIn("player01", "13800000000");
        // The channel list is a comma-separated string of pay ids. With "1001,1004" the WeChat
        // button (id 1002, as the next test's forms show) is hidden, while Alipay (1001) and iPay
        // (1004) stay visible.
        PayType.payType = "1001,1004";
        PayActivity activity = openPay(payInfo(true));
        assertEquals("player01", textOf(activity, "tvAccount"));
        assertEquals("60 gems", textOf(activity, "tvProductName"));
        // The screen shows 6.0 for the price string "600", so the price is read as hundredths: 600
        // / 100 = 6.0.
        assertEquals("6.0", textOf(activity, "tvPrice"));
        assertEquals(View.VISIBLE, view(activity, "btnAliPay").getVisibility());
        assertEquals(View.GONE, view(activity, "btnWeixinPay").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "btnIPay").getVisibility());
    }

    @Test
    public void aPayButtonSendsTheWholeOrderAndEachAnswerFailsAsTheCodeSays() throws Exception {
        loggedIn("player01", "13800000000");
        PayType.payType = "1001,1002,1004";
        PayActivity activity = openPay(payInfo(true));
        // An empty reply makes the order request fail, and the game sees that as the first fixed
        // failure message checked below.
        answer("");
        view(activity, "btnAliPay").performClick();
        // Every order field is checked here, including pay_id 1001 from the Alipay button and
        // pay_env "real".
        Map<String, String> form = takeForm("/gamesdk/android/getorder");
        assertEquals("token-1", form.get("token"));
        assertEquals("guid-1", form.get("guid"));
        assertEquals("player01", form.get("account"));
        assertEquals("600", form.get("money"));
        assertEquals("gem_60", form.get("product_id"));
        assertEquals("60 gems", form.get("product_name"));
        assertEquals("600", form.get("product_price"));
        assertEquals("2", form.get("product_number"));
        assertEquals("a bag of gems", form.get("product_desc"));
        assertEquals("order-1", form.get("order_id"));
        assertEquals("1001", form.get("pay_id"));
        assertEquals("https://game.example/notify", form.get("notify_url"));
        assertEquals("r-7", form.get("role_id"));
        assertEquals("s-3", form.get("server_id"));
        assertEquals("ext-1", form.get("extend"));
        assertEquals("real", form.get("pay_env"));
        assertSigned(form);
        // The game gets "fail:" plus the SDK's own text for an empty reply. With a non-zero code
        // the server's msg is passed through instead, and SIGNED_ANSWER yields a second, different
        // SDK text.
        awaitCall("fail:订单生成异常");

        // Code 9 with msg "product off sale" reaches the game as "fail:product off sale".
        answerCode(9, "product off sale");
        view(activity, "btnWeixinPay").performClick();
        assertEquals("1002", takeForm("/gamesdk/android/getorder").get("pay_id"));
        awaitCall("fail:product off sale");

        answer(SIGNED_ANSWER);
        view(activity, "btnIPay").performClick();
        assertEquals("1004", takeForm("/gamesdk/android/getorder").get("pay_id"));
        awaitCall("fail:订单生成错误");
    }

    @Test
    public void optionalOrderFieldsAreLeftOutWhenEmpty() throws Exception {
        loggedIn("player01", "13800000000");
        PayType.payType = "1001";
        PayActivity activity = openPay(payInfo(false));
        answer("");
        view(activity, "btnAliPay").performClick();
        Map<String, String> form = takeForm("/gamesdk/android/getorder");
        // Each optional key must be absent rather than sent empty; the key is the assertion
        // message, so a failure names it.
        for (String key : new String[] {"product_desc", "role_id", "server_id", "extend"}) {
            assertFalse(key, form.containsKey(key));
        }
        assertSigned(form);
        awaitCall("fail:订单生成异常");
    }

    @Test
    public void cancelAsksThenSendsAUserWithoutPhoneToBind() {
        loggedIn("player01", "");
        PayActivity activity = openPay(payInfo(true));
        // Back does not leave at once: it opens a dialog, and tvDoItLater closes it with no
        // callback and without finishing.
        activity.onBackPressed();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        view(dialog, "tvDoItLater").performClick();
        assertTrue(cb.calls.isEmpty());
        assertFalse(activity.isFinishing());

        // btnBack opens the same dialog. Choosing to bind reports "cancel" to the game. Because
        // this user has an empty phone, it also starts BindActivity with the user under
        // "bind_user" and sets Config.BIND to Config.BIND_PAY.
        view(activity, "btnBack").performClick();
        inDialog("tvBindImmediately").performClick();
        assertEquals("cancel", cb.calls.get(0));
        Intent bind = nextStarted(activity);
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("player01", ((User) bind.getParcelableExtra("bind_user")).getUserName());
        assertEquals(Config.BIND_PAY, Config.BIND);
        assertTrue(activity.isFinishing());

        // Once the current user has a phone, the same choice only finishes the screen and starts
        // nothing.
        Config.getConfig().getCurrentLoginUser().setPhone("13800000000");
        activity = openPay(payInfo(true));
        activity.onBackPressed();
        inDialog("tvBindImmediately").performClick();
        assertNull(nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the result screen from an Intent with the extras errCode, errStr and transaction.
     * These are the keys WXAPIFactory's handleIntent reads into a BaseResp before it calls onResp.
     */
    private PayBasicActivity weChatResult(int errCode, String errStr, String transaction) {
        Intent intent = new Intent(app, PayBasicActivity.class)
                .putExtra("errCode", errCode).putExtra("errStr", errStr).putExtra("transaction", transaction);
        return Robolectric.buildActivity(PayBasicActivity.class, intent).setup().get();
    }

    @Test
    public void weChatResultReachesTheGameAndClosesThePayScreen() throws Exception {
        loggedIn("player01", "13800000000");
        PayActivity pay = openPay(payInfo(true));
        // errCode 0 maps to "success:" plus the transaction. The open pay screen is finished
        // afterwards, so the test waits on isFinishing instead of reading it once.
        weChatResult(0, null, "tx-1");
        assertEquals("success:tx-1", cb.calls.get(0));
        await(pay::isFinishing);

        // errCode -2 maps to "cancel" and -1 to "fail:" plus errStr. They are indexes 1 and 2
        // because cb.calls still holds the earlier success.
        weChatResult(-2, null, null);
        assertEquals("cancel", cb.calls.get(1));
        weChatResult(-1, "denied", null);
        assertEquals("fail:denied", cb.calls.get(2));
    }

    private YibaoPayActivity openWebPay() {
        Intent intent = new Intent(app, YibaoPayActivity.class).putExtra("ACTION", "https://pay.example/start");
        YibaoPayActivity activity = Robolectric.buildActivity(YibaoPayActivity.class, intent).setup().get();
        // The page must load the URL passed in the ACTION extra.
        assertEquals("https://pay.example/start", shadowOf(webOf(activity)).getLastLoadedUrl());
        return activity;
    }

    /**
     * Takes the WebView as the first child of android.R.id.content; if the content root holds
     * anything else there, the cast throws ClassCastException.
     */
    private static WebView webOf(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls the page's WebViewClient directly with a URL, as if the page had navigated there, and
     * returns the activity so callers can check what that URL caused.
     */
    private YibaoPayActivity webPayLands(String url) {
        YibaoPayActivity activity = openWebPay();
        WebView web = webOf(activity);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return activity;
    }

    @Test
    public void onlyBackLeavesTheWebPayPage() {
        YibaoPayActivity activity = openWebPay();
        // A volume key leaves the page open; only KEYCODE_BACK finishes it.
        webOf(activity).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        webOf(activity).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPayResultReachesTheGame() throws Exception {
        loggedIn("player01", "13800000000");
        // A call_back URL with result=success gives the game "success:0" and a paysuccessed toast,
        // while result=fail gives "fail:-1".
        webPayLands("https://pay.example/wappay/call_back?result=success");
        assertEquals("success:0", cb.calls.get(0));
        assertEquals(text("paysuccessed"), ShadowToast.getTextOfLatestToast());

        webPayLands("https://pay.example/wappay/call_back?result=fail");
        assertEquals("fail:-1", cb.calls.get(1));

        // A URL carrying rc=1111 logs the player out: it toasts, starts LoginActivity, finishes
        // the page, and leaves Config.isLogin false with no current user.
        YibaoPayActivity activity = webPayLands("https://pay.example/order?rc=1111");
        assertEquals(text("accountonother"), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(Config.isLogin);
        assertNull(Config.currentLoginUser);
    }
}
