/*
 * Drives the QPlatformManager entry points from a Robolectric host activity and checks three
 * things: what each one reports to the callback cb, which forms reach the server, and which Config
 * flags change. Init and logout send signed forms and show server messages as toasts. When the
 * answer's signature is refused, init stays unset and the user stays logged in. Login and logout
 * are gated by Config.isInit and Config.isLogin, and exit and logout ask through a dialog first.
 * The last test checks RSASignature directly with a freshly generated key pair.
 */
package com.weltanor.libs.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.weltanor.libs.SdkTestBase;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.encrypt_decrypt.RSASignature;
import com.weltanor.libs.platform.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

public class QPlatformManagerTest extends SdkTestBase {

    private Activity game;
    private final QPlatformManager sdk = QPlatformManager.getManager();

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so the SDK gets a live,
        // visible Activity as its host.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initSendsSignedCommonParametersAndTheCheckRefusesTheStandIn() throws Exception {
        // The request goes out signed, but the SDK refuses the answer's signature, so init ends in
        // initFailed:fail and Config.isInit stays false.
        answer(SIGNED_ANSWER);
        sdk.qInit(game, cb);
        awaitCall("initFailed:fail");
        Map<String, String> form = takeForm("/sdk/android/init");
        assertSigned(form);
        assertFalse(Config.isInit);
    }

    @Test
    public void initReportsNoNetworkServerFailureAndServerMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the offline case.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, qInit fails before any request. The callback and the toast are
        // already set when it returns, which is why cb.calls.get(0) is read without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.qInit(game, cb);
        assertEquals("initFailed:" + text("no_network"), cb.calls.get(0));
        assertEquals(text("no_network"), ShadowToast.getTextOfLatestToast());
        assertNoRequest();

        shadowOf(cm).setActiveNetworkInfo(connected);
        // No reply from the server maps to the server_exception text, since there is no server
        // message to show.
        noAnswer();
        sdk.qInit(game, cb);
        awaitCall("initFailed:" + text("server_exception"));

        // A nonzero code passes the server's own message to both the callback and a toast.
        answerCode(3, "app closed");
        sdk.qInit(game, cb);
        awaitCall("initFailed:app closed");
        awaitToast("app closed");
    }

    @Test
    public void loginNeedsInit() {
        // Before init, login fails at once with not_init and starts no screen.
        sdk.qLogin(game, cb);
        assertEquals("fail:" + text("not_init"), cb.calls.get(0));
        assertNull(nextStarted(game));

        // Setting the flag directly skips the network init, so login only has to start
        // LoginActivity.
        Config.isInit = true;
        sdk.qLogin(game, cb);
        assertEquals(LoginActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenSendsTheUserAndTheCheckRefusesTheStandIn() throws Exception {
        // With nobody logged in, logout fails immediately and shows no confirmation dialog.
        sdk.qLogout(game, cb);
        assertEquals("fail:" + text("logout_failed_not_login"), cb.calls.get(0));

        // The logout form below shows that this login also carries token token-1 and guid guid-1.
        loggedIn("player01", "13800000000");
        sdk.qLogout(game, cb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        view(dialog.getWindow().getDecorView(), "tvDoItLater").performClick();
        assertFalse(dialog.isShowing());
        assertNoRequest();

        // Confirming with tvBindImmediately sends the logged-in account, token and guid in a
        // signed form, and the code-5 message is toasted.
        answerCode(5, "token expired");
        sdk.qLogout(game, cb);
        inDialog("tvBindImmediately").performClick();
        Map<String, String> form = takeForm("/sdk/android/logout");
        assertEquals("player01", form.get("account"));
        assertEquals("token-1", form.get("token"));
        assertEquals("guid-1", form.get("guid"));
        assertSigned(form);
        awaitToast("token expired");

        // An answer whose signature is refused reports fail:-1 and leaves Config.isLogin true.
        answer(SIGNED_ANSWER);
        sdk.qLogout(game, cb);
        inDialog("tvBindImmediately").performClick();
        awaitCall("fail:-1");
        assertTrue(Config.isLogin);
    }

    @Test
    public void exitConfirmsOrCloses() {
        // Declining the exit dialog closes it with no callback at all, while confirming reports
        // exit.
        sdk.qExit(game, cb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog.getWindow().getDecorView(), "tvDoItLater").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(cb.calls.isEmpty());

        sdk.qExit(game, cb);
        inDialog("tvBindImmediately").performClick();
        assertEquals("exit", cb.calls.get(0));
    }

    @Test
    public void destroyResetsTheFlags() {
        Config.isInit = true;
        Config.isLogin = true;
        Config.isLogout = true;
        sdk.qOnDestroy();
        assertFalse(Config.isInit || Config.isLogin || Config.isLogout);
    }

    @Test
    public void signatureCheckAcceptsOnlyAValidSignature() throws Exception {
        // A 1024-bit key pair is generated on each run, so the check meets a real SHA256WithRSA
        // signature over random=r. The signature and key are both Base64 encoded with NO_WRAP,
        // without line breaks, which is the form doCheckalg takes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(pair.getPrivate());
        signer.update("random=r".getBytes(StandardCharsets.UTF_8));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        // Only the signed text with the matching public key is accepted. Changed data gives false,
        // and a key that cannot be decoded also gives false instead of throwing.
        assertTrue(RSASignature.doCheckalg("SHA256WithRSA", "random=r", sign, key));
        assertFalse(RSASignature.doCheckalg("SHA256WithRSA", "random=s", sign, key));
        assertFalse(RSASignature.doCheckalg("SHA256WithRSA", "random=r", sign, "not a key"));
    }
}
