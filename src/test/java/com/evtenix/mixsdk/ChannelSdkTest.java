/*
 * Runs the test channel SDK inside the game against a local SdkServer: login through its dialog,
 * logout, payment, the exit dialog, and ChannelSdk's own login and order calls. Setup redirects
 * the SDK's hosts to that server, resets ChannelSdk's shared login state, launches the game
 * through its launcher, and wraps ProxySDK's callback so that each result code is also recorded in
 * codes. Results to Unity are read back from the log under UnityPlayer's tag, and Host.runUntil
 * waits for the asynchronous server round trips.
 */
package com.evtenix.mixsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvorix.common.JamLaunchActivity;
import com.elvorix.common.JamUnityActivity;
import com.elvorix.net.InstallUtil;
import com.elvorix.u3dplugins.SDKMiddleware;
import com.evtenix.mixsdk.bean.PayParams;
import com.evtenix.mixsdk.listener.ICallBack;
import com.evtenix.mixsdk.test.ChannelSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;
import standin.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * The payment request as Unity sends it; with productPrice 6 and productCount 2, the order is
     * expected to carry money 1200.
     */
    private static final String PAY = "{\"serverId\":\"7\",\"serverName\":\"S7\",\"spayAmount\":\"6\",\"orderId\":\"g-1\",\"productId\":\"gem60\","
            + "\"productName\":\"60 gems\",\"productPrice\":\"6\",\"productCount\":\"2\",\"sdkUid\":\"\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}";
    private SdkServer server;
    private JamUnityActivity game;
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config.properties")) {
            config.load(in);
        }
        // The server gets the same yx_appkey the app reads from config.properties, so the two
        // agree on the key.
        server = new SdkServer(config.getProperty("yx_appkey"));
        Map<String, String> hosts = new HashMap<>();
        hosts.put("sdk.example", server.baseUrl());
        hosts.put("sdk.mixhost.example", server.baseUrl());
        Host.redirect(hosts);
        // ChannelSdk is a single shared instance that keeps its login across tests, so its login
        // state is reset before each launch.
        ChannelSdk.getInstance().isLogined = false;
        ChannelSdk.getInstance().gameUser = null;
        InstallUtil.updateEnabled = false;
        // The launcher may start the game screen after setup returns, so this waits up to 10000 ms
        // for its intent.
        final JamLaunchActivity launcher = Robolectric.buildActivity(JamLaunchActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null, 10000));
        game = Robolectric.buildActivity(JamUnityActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The original callback is kept and still called, so the game gets every result while the
        // test also records each code.
        final ICallBack toGame = ProxySDK.getInstance().callBack;
        ProxySDK.getInstance().setCallBack((code, msg) -> {
            codes.add(code);
            toGame.onCallBack(code, msg);
        });
    }

    @After
    public void tearDown() {
        InstallUtil.updateEnabled = true;
        server.stop();
    }

    /** The JSON of each message of this method that Unity got. */
    private static List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // A message counts if it contains ".Method(" anywhere; the JSON is the text after that
            // prefix up to the last character, the closing parenthesis.
            String prefix = "." + method + "(";
            int at = item.msg.indexOf(prefix);
            if (at >= 0) {
                out.add(new JSONObject(item.msg.substring(at + prefix.length(), item.msg.length() - 1)));
            }
        }
        return out;
    }

    /** Unity's login, then the dialog's login button pressed with this name (null keeps the prefilled one). */
    private static void login(String name) {
        SDKMiddleware.login("");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The login dialog's view is a single EditText prefilled with test0001.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("test0001", input.getText().toString());
        if (name != null) {
            input.setText(name);
        }
        // Pressing the positive button submits whatever name is in the field; an empty name sends
        // no request, as the login test checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JSONObject await(final String method, final int count) throws Exception {
        // Waits up to 10000 ms for at least count messages and returns the count-th one, so a
        // count of 2 returns the second login result.
        assertTrue(method, Host.runUntil(() -> sent(method).size() >= count, 10000));
        return sent(method).get(count - 1);
    }

    @Test
    public void loginThroughTheDialogReportsTheServersAnswer() throws Exception {
        login(null);
        JSONObject ok = await("OnLoginResult", 1);
        assertEquals(0, ok.getInt("result"));
        assertEquals(server.tokens().get(0), ok.getString("token"));
        // The server answered for test0001 with uid open_test0001 and the token it issued.
        assertEquals("open_test0001", ok.getString("uid"));

        login("");
        // An empty name must not reach the server, and no second result is sent to Unity; runUntil
        // returns false after 1000 ms.
        assertFalse(Host.runUntil(() -> server.requests().size() > 1, 1000));
        assertEquals(1, sent("OnLoginResult").size());

        // Once the server refuses LoginUserName, the SDK reports result 1 after making its second
        // request.
        server.refuse("LoginUserName");
        login(null);
        assertEquals(1, await("OnLoginResult", 2).getInt("result"));
        assertEquals(2, server.requests().size());

        // A fresh dialog that is cancelled reports result 1 without any request to the server.
        SDKMiddleware.login("");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, await("OnLoginResult", 3).getInt("result"));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void logoutReportsSuccess() throws Exception {
        login(null);
        await("OnLoginResult", 1);
        SDKMiddleware.logout("");
        assertEquals(0, await("OnLogoutResult", 1).getInt("result"));
        // Logout also clears ProxyUser's login.
        assertFalse(ProxyUser.getInstance().isLogined());
    }

    @Test
    public void payAfterLoginSendsTheSignedOrderAndARefusalReports121() throws Exception {
        login("hero");
        await("OnLoginResult", 1);
        SDKMiddleware.pay(PAY);
        assertTrue(Host.runUntil(() -> !server.orders().isEmpty(), 10000));
        Map<String, String> order = server.orders().get(0);
        assertEquals("open_hero", order.get("third_uid"));
        assertEquals("open_hero", order.get("uid"));
        // The money of 1200 comes from price 6 and count 2; both third_uid and uid carry the uid
        // the login returned for the name hero.
        assertEquals("1200", order.get("money"));
        assertEquals("gem60", order.get("productId"));
        assertEquals("7", order.get("sid"));
        assertEquals("r1", order.get("roleId"));
        assertFalse(codes.contains(121));

        // A refused order reaches the callback as code 121, and the server records no second
        // order.
        server.refuse("TestOrder");
        SDKMiddleware.pay(PAY);
        assertTrue(Host.runUntil(() -> codes.contains(121), 10000));
        assertEquals(1, server.orders().size());
    }

    @Test
    public void backShowsTheExitDialogAndCancelKeepsTheGame() throws Exception {
        // onKeyDown returns true, consuming the back key, and shows the exit dialog.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling reports code 112, closes the dialog and leaves the game running.
        assertTrue(Host.runUntil(() -> codes.contains(112), 5000));
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void juheLoginAndOrderNumber() throws Exception {
        BaseProxySDK sdk = ChannelSdk.getInstance();
        PayParams params = new PayParams();
        params.setServerId("7");
        params.setUid("u7");
        params.setProductId("gem60");
        params.setPrice(600);
        final List<String> got = new CopyOnWriteArrayList<>();
        BaseProxySDK.OnOrderCallBack orders = (orderNo, message) -> got.add("order " + orderNo);
        BaseProxySDK.OnAccountCallBack account = new BaseProxySDK.OnAccountCallBack() {
            public void onSuccess() { got.add("success"); }
            public void onFailure() { got.add("failure"); }
        };

        // Asking for an order id before any login reports code 121 without contacting the server.
        sdk.getOrderId(game, params, orders);
        assertTrue(Host.runUntil(() -> codes.contains(121), 5000));
        assertTrue(server.requests().isEmpty());

        // getGameUser logs in by name and fills the user with the uid and token from the server.
        sdk.getGameUser("player1", account);
        assertTrue(Host.runUntil(() -> got.contains("success"), 10000));
        assertTrue(sdk.isLogined);
        assertEquals("uid_player1", sdk.getUser().getUserId());
        assertEquals(server.tokens().get(0), sdk.getUser().getToken());

        sdk.getOrderId(game, params, orders);
        // Once a user is logged in, the server's order number 1001 reaches the order callback;
        // third_uid is the logged-in user, while uid comes from the PayParams.
        assertTrue(Host.runUntil(() -> got.contains("order 1001"), 10000));
        assertEquals("uid_player1", server.orders().get(0).get("third_uid"));
        assertEquals("u7", server.orders().get(0).get("uid"));

        // A refused Login reaches the account callback's onFailure.
        server.refuse("Login");
        sdk.getGameUser("player2", account);
        assertTrue(Host.runUntil(() -> got.contains("failure"), 10000));
    }
}
