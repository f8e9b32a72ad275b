/*
 * Runs the game's public API through the "test" channel against a BackendServer started for each
 * test. That channel asks by AlertDialog, where the positive button means success and the negative
 * means failure. Tests observe results in three places: the Recorder's events, the server's
 * exchange log (via count and regular expressions) and the SDK's saved preferences. Most tests
 * start with initialized(), and pass the last clicked dialog to clickDialog so each click waits
 * for a new dialog.
 */
package com.lanrenia.sdk.market.api;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.lanrenia.sdk.market.SdkTestSupport.clickDialog;
import static com.lanrenia.sdk.market.SdkTestSupport.count;
import static com.lanrenia.sdk.market.SdkTestSupport.order;
import static com.lanrenia.sdk.market.SdkTestSupport.role;
import static com.lanrenia.sdk.market.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.lanrenia.sdk.market.R;
import com.lanrenia.sdk.market.SdkTestSupport;
import com.lanrenia.sdk.market.SdkTestSupport.Recorder;
import com.lanrenia.sdk.market.core.CPSAgent;
import com.lanrenia.sdk.market.core.HttpAgent;
import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.lanrenia.sdk.market.util.SPUtil;

import mixbackend.BackendServer;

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
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's API through the test channel (ChannelSDKImpl) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApiTest {
    private BackendServer server;
    private Activity game;
    private MixSDKAPI api;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend("test");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = MixSDKAPI.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Some tests replace server, so this stops whichever instance the field holds at the end.
        server.stop();
    }

    private AlertDialog initialized() throws Exception {
        api.init(game, recorder);
        // The first dialog after init is the init result. Clicking positive and awaiting "success"
        // leaves the SDK initialized for the calls that follow.
        AlertDialog dialog = clickDialog(null, BUTTON_POSITIVE);
        assertEquals("success", recorder.awaitEvent());
        return dialog;
    }

    @Test
    public void initReportsStartUpAndSucceeds() throws Exception {
        // A pay report for order MIX1 is stored before init, so init must send it and clear it.
        CPSAgent.getInstance().keepPayParams(game, role(3, 10), order(600), "MIX1");
        AlertDialog dialog = initialized();
        assertEquals("初始化成功", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertTrue(SPUtil.get(game, HttpAgent.IS_AGREE_PRIVACY, false));
        // The "[& ]" after an event name stops "init" from also matching "initSuccess". The space
        // covers an event at the end of the query, just before " -> ".
        waitFor(() -> count(server, "^/cps/pay\\?.*orderid=MIX1.*code\":1") == 1
                && count(server, "^/cps/reportEvent\\?.*code\":1") == 3);
        assertEquals(1, count(server, "^/api/app/init\\?.*code\":1"));
        assertEquals(1, count(server, "^/cps/install\\?.*code\":1"));
        for (String event : new String[]{"startUpGame", "init", "initSuccess"}) {
            assertEquals(event, 1, count(server, "event_type=" + event + "[& ]"));
        }
        assertEquals("", SPUtil.get(game, CPSAgent.SP_CPS_PAY_PATCHING, ""));
    }

    @Test
    public void initFailures() throws Exception {
        api.init(game, recorder);
        clickDialog(null, BUTTON_NEGATIVE);
        assertEquals("fail -1 测试初始化失败", recorder.awaitEvent());

        server.stop();
        // With the server stopped, the same base URL points at a port with nothing listening. Init
        // then fails without a dialog.
        RemoteAPIs.setBaseUrl(server.baseUrl());
        api.init(game, recorder);
        assertEquals("fail -1 初始化失败", recorder.awaitEvent());
    }

    @Test
    public void loginValidatesAndReports() throws Exception {
        AlertDialog previous = initialized();
        api.login(recorder);
        // previous is replaced by the login dialog, so the second login's click waits for yet
        // another dialog.
        previous = clickDialog(previous, BUTTON_POSITIVE);
        assertEquals("user cc7477 测试账号 123456", recorder.awaitEvent());
        assertEquals("cc7477", api.getUserInfo().getUserId());
        waitFor(() -> count(server, "^/cps/login\\?.*username=测试账号.*code\":1") == 1
                && count(server, "event_type=loginSuccess[& ].*uidFlag\":1") == 1);
        assertEquals(1, count(server, "^/api/user/loginValidate\\?.*\"uid\":\"cc7477\""));

        api.login(recorder);
        clickDialog(previous, BUTTON_NEGATIVE);
        assertEquals("fail -1 测试登录失败", recorder.awaitEvent());
    }

    @Test
    public void logout() throws Exception {
        initialized();
        assertTrue(api.isSupportLogout());
        api.logout(recorder);
        assertEquals("success", recorder.awaitEvent());
    }

    @Test
    public void payUnpaidRetriesOnceThenFails() throws Exception {
        AlertDialog previous = initialized();
        api.pay(game, role(3, 10), order(600), recorder);
        // Before the channel's pay dialog, a loading dialog appears. The wait ends on the first
        // dialog that is not the init one.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        clickDialog(previous, BUTTON_POSITIVE);
        assertFalse(loading.isShowing());
        assertEquals("fail -104 订单未支付", recorder.awaitEvent());
        // The default query route answers -104, so one payment queries twice: once, then one
        // retry.
        assertEquals(2, count(server, "^/api/order/query\\?.*code\":-104"));
        // The order id is read from the answer half (after " -> ") of the first /api/order/create
        // exchange. The saved pending pay report must carry that id.
        String orderId = new JSONObject(server.exchanges.stream().filter(e -> e.startsWith("/api/order/create"))
                .findFirst().get().split(" -> ")[1]).getJSONObject("data").getString("orderId");
        assertTrue(SPUtil.get(game, CPSAgent.SP_CPS_PAY_PATCHING, "").contains("\"orderid\":\"" + orderId + "\""));
    }

    @Test
    public void payPaidReportsAndSucceeds() throws Exception {
        // Overriding the route to answer code 1 makes the first query count as paid.
        server.routes.put("/api/order/query", p -> new JSONObject().put("code", 1).put("msg", "paid").put("data", ""));
        AlertDialog previous = initialized();
        api.pay(game, role(3, 10), order(600), recorder);
        clickDialog(previous, BUTTON_POSITIVE);
        assertEquals("paid cp-1 gem60", recorder.awaitEvent());
        waitFor(() -> count(server, "^/cps/pay\\?.*paymoney=600.*code\":1") == 1);
        assertEquals("", SPUtil.get(game, CPSAgent.SP_CPS_PAY_PATCHING, ""));
    }

    @Test
    public void payFailures() throws Exception {
        AlertDialog previous = initialized();
        api.pay(game, role(3, 10), order(600), recorder);
        clickDialog(previous, BUTTON_NEGATIVE);
        assertEquals("fail -1 测试支付失败", recorder.awaitEvent());

        server.stop();
        RemoteAPIs.setBaseUrl(server.baseUrl());
        api.pay(game, role(3, 10), order(600), recorder);
        // With no server, order creation fails with -2 before any channel dialog is shown.
        assertEquals("fail -2 订单创建异常", recorder.awaitEvent());
    }

    @Test
    public void roleReportReachesCpsFirstDayAndChannel() throws Exception {
        initialized();
        // Clearing the log drops init's entries, so only the two role calls are counted below.
        ShadowLog.clear();
        api.setGameRoleInfo(role(3, 10));
        api.setGameRoleInfo(role(1, 1));
        waitFor(() -> count(server, "^/cps/roleInfo\\?.*code\":1") == 2);
        assertEquals(1, count(server, "^/cps/roleInfo\\?.*roleType=enterGame"));
        assertEquals(1, count(server, "^/cps/roleInfo\\?.*roleType=create"));
        // The two lookaheads require both substrings in the same exchange, in either order.
        waitFor(() -> count(server, "^(?=.*event_type=enterGame[& ])(?=.*role_name=hero)") == 1
                && count(server, "event_type=createRole[& ]") == 1);
        assertEquals(2, ShadowLog.getLogsForTag("MixSDK").stream().filter(l -> l.msg.equals("setGameRoleInfo")).count());
    }

    @Test
    public void exitDialog() throws Exception {
        AlertDialog previous = initialized();
        assertFalse(api.isSupportExitDialog());
        api.exit(recorder);
        // On the SDK's own exit dialog, the positive button is "取消退出" and cancels: the dialog
        // closes and no callback fires.
        AlertDialog dialog = clickDialog(previous, BUTTON_POSITIVE);
        assertEquals("取消退出", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(recorder.events.isEmpty());
        api.exit(recorder);
        clickDialog(dialog, BUTTON_NEGATIVE);
        assertEquals("exit", recorder.awaitEvent());
    }

    @Test
    public void lifecycleAndApplicationHooksReachTheChannel() throws Exception {
        ShadowLog.clear();
        api.attachBaseContext(game.getBaseContext());
        api.onApplicationCreate(RuntimeEnvironment.getApplication(), recorder);
        assertEquals("success", recorder.awaitEvent());
        api.onCreate(game);
        api.onResume(game);
        api.onNewIntent(new Intent());
        api.onWindowFocusChanged(true);
        String logs = ShadowLog.getLogsForTag("MixSDK").toString();
        for (String hook : new String[]{"attachBaseContext", "onApplicationCreate", "onCreate", "onResume", "onNewIntent", "onWindowFocusChanged"}) {
            assertTrue(hook, logs.contains(hook));
        }
        api.onDestroy(game);
        // onDestroy ends the process, which Robolectric records instead of dying.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void failedCpsReportIsSentAgainWithTheNextOne() throws Exception {
        // The login report is sent while the server is down, so it fails and is saved under
        // RemoteAPIs.CPS_LOGIN.
        server.stop();
        CPSAgent.getInstance().login(game, "u1", "name1");
        waitFor(() -> !SPUtil.get(game, RemoteAPIs.CPS_LOGIN, "").isEmpty());
        // The new server reuses the old port, read as the digits of the old base URL, so
        // RemoteAPIs needs no new base URL.
        server = new BackendServer(Integer.parseInt(server.baseUrl().replaceAll("\\D", "")),
                MixSDKConfig.getChannel_parameter("game_key"));
        // Sending the next report also resends the saved login. Success clears the saved value,
        // and the server sees exactly one login for u1.
        CPSAgent.getInstance().roleInfo(game, role(2, 10));
        waitFor(() -> SPUtil.get(game, RemoteAPIs.CPS_LOGIN, "").isEmpty());
        assertEquals(1, count(server, "^/cps/login\\?.*uid=u1.*code\":1"));
    }
}
