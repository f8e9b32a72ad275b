/*
 * Drives MixSDKAPI through the XiaomiSDK channel against a fresh BackendServer per test and the
 * MiGameCenter class, reading each API callback as one event string from the shared Recorder.
 * Every test but the first calls initialized() before anything else, because init is what lets
 * MiGameCenter log in. Backend traffic is checked against the server's recorded "path?query ->
 * answer" lines, both with count and patterns and by reading the last line directly.
 */
package com.lanrenia.sdk.market.core;

import static com.lanrenia.sdk.market.SdkTestSupport.count;
import static com.lanrenia.sdk.market.SdkTestSupport.order;
import static com.lanrenia.sdk.market.SdkTestSupport.role;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.SdkTestSupport;
import com.lanrenia.sdk.market.SdkTestSupport.Recorder;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.xiaomi.gamecenter.sdk.MiGameCenter;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.concurrent.atomic.AtomicInteger;

import mixbackend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's API through the Xiaomi channel, its game-center stand-in and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest {
    private BackendServer server;
    private Activity game;
    private MixSDKAPI api;
    /**
     * Collects callbacks from every API call in a test; awaitEvent hands them back in arrival
     * order, so each call is followed by exactly one await.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps the recorded exchanges and any replaced route, as in the
        // login test, from leaking into the next test.
        server = SdkTestSupport.startBackend(XiaomiSDK.CHANNEL_NAME);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = MixSDKAPI.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Waits for init's "success" so that later calls never race the channel's setup.
     */
    private void initialized() throws Exception {
        api.init(game, recorder);
        assertEquals("success", recorder.awaitEvent());
    }

    @Test
    public void initPassesTheUserAgreement() throws Exception {
        // Starts at 1, which is neither CODE_OK (0) nor CODE_NOT_AGREED (-3), so each assertion
        // proves the listener really ran.
        AtomicInteger code = new AtomicInteger(1);
        // MiGameCenter.login calls the listener before returning, so code can be read on the next
        // line.
        MiGameCenter.getInstance().login(game, (c, uid, session) -> code.set(c));
        assertEquals(MiGameCenter.CODE_NOT_AGREED, code.get());
        initialized();
        // Exactly one init request reached the backend and was answered with code 1.
        assertEquals(1, count(server, "^/api/app/init\\?.*code\":1"));
        // In MiGameCenter only onUserAgreed clears the agreement check, so CODE_OK here shows that
        // init passed the agreement.
        MiGameCenter.getInstance().login(game, (c, uid, session) -> code.set(c));
        assertEquals(MiGameCenter.CODE_OK, code.get());
    }

    @Test
    public void loginIsCheckedWithTheBackend() throws Exception {
        initialized();
        api.login(recorder);
        String user = recorder.awaitEvent();
        // The event is "user uid name session": the uid starts with "mi", the backend's name is
        // "player_" plus the same uid (the \1 backreference), and the session is a 36-character
        // UUID.
        assertTrue(user, user.matches("user (mi\\w+) player_\\1 [-0-9a-f]{36}"));
        assertEquals(1, count(server, "^/api/user/loginValidate\\?.*code\":1"));
        // getUserInfo keeps the uid, the event's second word.
        assertEquals(user.split(" ")[1], api.getUserInfo().getUserId());
        assertEquals("[accessToken, session, uid]", new java.util.TreeSet<>(XiaomiSDK.getInstance()
                .createParams(game, new IUserInfo("u", "n", "s")).keySet()).toString());

        // Replaces the route so that the backend answers code -5; the channel reports it as -1 and
        // passes the backend's msg through.
        server.routes.put("/api/user/loginValidate", p -> new JSONObject().put("code", -5).put("msg", "账号异常").put("data", ""));
        api.login(recorder);
        assertEquals("fail -1 账号异常", recorder.awaitEvent());

        // With the server stopped, the request cannot connect, and the failure comes back as -2
        // with the SDK's own message rather than one from the backend.
        server.stop();
        RemoteAPIs.setBaseUrl(server.baseUrl());
        api.login(recorder);
        assertEquals("fail -2 服务器验签错误", recorder.awaitEvent());
    }

    @Test
    public void payHandsTheServerOrderToXiaomi() throws Exception {
        initialized();
        api.pay(game, role(3, 10), order(600), recorder);
        String unpaid = recorder.awaitEvent();
        // The order-create answer is the last exchange before MiGameCenter.pay, so its
        // data.orderId is the id the channel must pass on.
        String orderId = new JSONObject(server.exchanges.get(server.exchanges.size() - 1).split(" -> ")[1])
                .getJSONObject("data").getString("orderId");
        // The message is MiBuyInfo.toString: the cpOrderId is the backend's orderId, and
        // order(600) arrives as amount 6.
        assertEquals("fail " + MiGameCenter.CODE_UNPAID + " unpaid: cpOrderId=" + orderId + ", amount=6", unpaid);

        // Swaps the static instance by reflection for one whose pay succeeds at once, so the
        // success path can run.
        SdkTestSupport.setStatic(MiGameCenter.class, "instance", new MiGameCenter() {
            @Override
            public void pay(Activity activity, MiBuyInfo buyInfo, ResultListener listener) {
                listener.onResult(CODE_OK, "paid");
            }
        });
        api.pay(game, role(3, 10), order(600), recorder);
        // On success, the event carries values from the order rather than MiGameCenter's "paid"
        // message.
        assertEquals("paid cp-1 gem60", recorder.awaitEvent());
    }

    @Test
    public void exitLogoutAndApplicationHooks() throws Exception {
        initialized();
        // Logout is reported as unsupported, yet calling it still answers success.
        assertFalse(api.isSupportLogout());
        api.exit(recorder);
        assertEquals("exit", recorder.awaitEvent());
        api.logout(recorder);
        assertEquals("success", recorder.awaitEvent());
        // Clearing the log first makes the two checks below see only the lines written by these
        // hooks.
        ShadowLog.clear();
        api.attachBaseContext(game.getBaseContext());
        api.onApplicationCreate(RuntimeEnvironment.getApplication(), recorder);
        assertEquals("success", recorder.awaitEvent());
        String logs = ShadowLog.getLogsForTag("MixSDK").toString();
        assertTrue(logs.contains("attachBaseContext() called with: base"));
        assertTrue(logs.contains("onApplicationCreate() called with: application"));
    }
}
