/*
 * Base for Robolectric tests of the SDK. Before each test it starts a MockWebServer that acts as
 * an HTTPS proxy tunnel and points the JVM proxy properties and NetRequest's shared client at it.
 * It also resets the static Config, the pay type and the loading dialog. After each test it closes
 * screens, the database and pooled connections. Helpers queue answers and take and parse the next
 * form the SDK posts. They check its common fields and its sign the same way CommonCons builds
 * them, and they drive or inspect Robolectric views, dialogs and toasts.
 */
package com.weltanor.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.QueueDispatcher;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.weltanor.libs.callback.QExitListener;
import com.weltanor.libs.callback.QLibInitCallback;
import com.weltanor.libs.callback.QLoginCallback;
import com.weltanor.libs.callback.QLogoutCallback;
import com.weltanor.libs.callback.QPayCallback;
import com.weltanor.libs.config.Config;
import com.weltanor.libs.database.DBManager;
import com.weltanor.libs.encrypt_decrypt.MD5;
import com.weltanor.libs.entity.QUser;
import com.weltanor.libs.entity.User;
import com.weltanor.libs.net.NetRequest;
import com.weltanor.libs.pay.PayType;
import com.weltanor.libs.platform.ActivityStackManager;
import com.weltanor.libs.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Shared set-up: a MockWebServer standing in for the SDK server (reached through the
 * https.proxy settings, over TLS with the test certificate sdk-server.p12 for the SDK's hosts),
 * the SDK's static state reset, and a callback that records calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** An answer with code 0 that reaches the server-signature check, which refuses it. */
    protected static final String SIGNED_ANSWER =
            "{\"code\":0,\"msg\":\"ok\",\"time\":\"1\",\"sign\":\"x\",\"data\":{\"random\":\"r\",\"secret\":\"c2lnbg==\"}}";

    protected MockWebServer server;
    protected Application app;
    /**
     * One recorder serves as both the login and the pay callback. awaitCall reads its calls list.
     */
    protected final Recorder cb = new Recorder();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        SSLContext tls = tls();
        // The second argument makes the server act as a tunnelling proxy. A connection starts with
        // plain CONNECT requests and switches to TLS only at a response whose policy is
        // UPGRADE_TO_SSL_AT_END.
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new QueueDispatcher() {
            private final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);

            // peek always reports the tunnel policy, so each proxied connection switches to TLS
            // right after its CONNECT instead of waiting for a queued answer.
            @Override
            public MockResponse peek() {
                return tunnel;
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // CONNECT requests get the tunnel answer. Every other request takes the next
                // answer queued by answer or noAnswer, in order.
                return "CONNECT".equals(request.getMethod()) ? tunnel : super.dispatch(request);
            }
        });
        server.start();
        // NetRequest offers no setter for its private client, so reflection is used to make the
        // shared client trust the test certificate.
        Field client = NetRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(NetRequest.getRequest())).setSslSocketFactory(tls.getSocketFactory());
        // OkHttp's default proxy selector reads these properties, so the SDK's HTTPS calls go
        // through the mock server whatever host they name.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        // Config, PayType and the loading dialog are static and outlive a test, so each is reset
        // here to keep tests independent.
        Config.isInit = false;
        Config.isLogin = false;
        Config.isLogout = false;
        Config.isgother = false;
        Config.isComeMainLoginActivity = false;
        Config.currentLoginUser = null;
        Config.BIND = 0;
        Config.loginCallback = cb;
        Config.qPayCallback = cb;
        PayType.payType = "";
        CommonUtils.dismissLoadingDialog();
    }

    @After
    public void stopServer() throws Exception {
        // Closes the screens left open and the database helper, so the next test starts without
        // either.
        ActivityStackManager.getAppManager().finishAllActivity();
        DBManager.getManager(app).close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Pooled connections lead to this server, which is about to stop. Evicting them keeps the
        // next test from reusing a dead connection.
        ConnectionPool.getDefault().evictAll();
        server.shutdown();
    }

    /** Serves and trusts the test certificate of the SDK's hosts. */
    private static SSLContext tls() throws Exception {
        // The same PKCS12 store gives the server its key and the client its trust, so the client
        // accepts the certificate the server presents.
        char[] password = "test-only".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // try-with-resources closes the stream even when load fails. A missing resource yields a
        // null stream, which load treats as an empty store.
        try (InputStream in = SdkTestBase.class.getResourceAsStream("/sdk-server.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    protected void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * msg goes into the JSON unescaped, so it must not contain quotes or backslashes.
     */
    protected void answerCode(int code, String msg) {
        answer("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    /** The server fails: NetRequest.post gives null. */
    protected void noAnswer() {
        server.enqueue(new MockResponse().setResponseCode(500));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs pending main-looper work, such as results posted back to the UI, before
        // testing the condition, then sleeps 20 ms. fail throws, which ends the loop once the
        // deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected void awaitToast(String text) throws InterruptedException {
        // Passes once any toast with exactly this text has been shown during the test.
        await(() -> ShadowToast.showedToast(text));
    }

    protected void awaitCall(String call) throws InterruptedException {
        // Needs an exact entry as the Recorder writes it, such as login or fail: followed by the
        // message.
        await(() -> cb.calls.contains(call));
    }

    /** The next request, its form fields parsed; fails when none comes or it came without TLS. */
    protected Map<String, String> takeForm(String pathEnd) throws Exception {
        RecordedRequest request = null;
        // Makes up to 200 waits of 50 ms, about 10 s in all, skipping the CONNECT requests the
        // tunnel records. The looper is idled each time so queued UI work can start the call.
        for (int i = 0; i < 200 && (request == null || "CONNECT".equals(request.getMethod())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        if (request == null || "CONNECT".equals(request.getMethod())) {
            fail("no request to " + pathEnd);
        }
        assertNotNull("sent without TLS", request.getTlsVersion());
        assertTrue(request.getPath(), request.getPath().endsWith(pathEnd));
        Map<String, String> form = new TreeMap<String, String>();
        // Decodes the URL-encoded body. A pair without = maps to an empty value, and an empty body
        // gives a single empty key.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    /** The form carries the common parameters and a sign made with the manifest's APP_KEY. */
    protected void assertSigned(Map<String, String> form) {
        // The ten common fields, by the names they carry in the form.
        for (String key : new String[] {"app_id", "package_id", "version_name", "version_code", "device",
                "time", "sdk_type", "sdk_version", "channel_id", "random"}) {
            if (!form.containsKey(key)) {
                fail("missing " + key);
            }
        }
        assertEquals("1001", form.get("app_id"));
        // Rebuilds the signed text the way SortParams does: sign removed, the rest in key order,
        // joined with & and =. It uses the decoded values, since the SDK signs values before form
        // encoding.
        Map<String, String> rest = new TreeMap<String, String>(form);
        String sign = rest.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : rest.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(MD5.getMD5(plain + "sample_app_key"), sign);
    }

    protected void assertNoRequest() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Waits 300 ms. A CONNECT also counts as a request here, so a call that only opens a
        // tunnel fails this check too.
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    protected String text(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    protected <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected void type(Activity activity, String id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    protected String textOf(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected String textOf(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** A view of the dialog shown last. */
    protected View inDialog(String id) {
        // Looks inside the decor view of the dialog Robolectric saw shown last, so the wanted
        // dialog must be the latest one.
        return view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** The password went out RSA-encrypted with the server's 1024-bit key, not plain. */
    protected void assertEncrypted(String plain, String sent) {
        assertNotEquals(plain, sent);
        // RSA output is as long as the modulus: 1024 / 8 = 128 bytes, whatever the plaintext
        // length.
        assertEquals(128, Base64.decode(sent, Base64.DEFAULT).length);
    }

    protected <T extends View> T view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** Sleeps past CommonUtils.isFastClick's window so the next click counts. */
    protected void pastFastClick() throws InterruptedException {
        // 1100 ms leaves a 100 ms margin over the 1000 ms window.
        Thread.sleep(1100);
    }

    protected Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so consecutive calls step through started
        // activities in order. It gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected User loggedIn(String name, String phone) {
        User user = new User();
        user.setUserName(name);
        user.setPassword("secret1");
        user.setUid("guid-1");
        user.setToken("token-1");
        user.setPhone(phone);
        // Marks Config as logged in with this user, so a test can open screens that need a current
        // user without going through the login exchange.
        Config.isLogin = true;
        Config.getConfig().setCurrentLoginUser(user);
        return user;
    }

    /** Records every callback the SDK makes, as "kind:value". */
    public static class Recorder implements QLibInitCallback, QLoginCallback, QLogoutCallback,
            QPayCallback, QExitListener {
        /**
         * Entries in call order, for example initSuccess, login, success: or fail: followed by the
         * message, cancel, exit.
         */
        public final List<String> calls = new ArrayList<String>();
        public QUser user;

        public void onInitSuccess() { calls.add("initSuccess"); }
        public void onInitFailed(String fail) { calls.add("initFailed:" + fail); }
        /**
         * Keeps the QUser so tests can inspect what the game would receive.
         */
        public void onSuccess(QUser user) { this.user = user; calls.add("login"); }
        public void onSuccess(String msg) { calls.add("success:" + msg); }
        public void onFail(String fail) { calls.add("fail:" + fail); }
        public void onCancel() { calls.add("cancel"); }
        public void onExitSuccess() { calls.add("exit"); }
        public void onExitFailed() { calls.add("exitFailed"); }
    }
}
