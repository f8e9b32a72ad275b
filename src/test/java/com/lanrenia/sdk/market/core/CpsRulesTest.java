/*
 * Tests the rules beneath the game API by calling Util, HttpAgent, ChannelSDKImpl, CPSAgent and
 * CPSFirstDayAgent directly against a BackendServer. Routes on server.routes replace the server's
 * default answers to set up each case. Results are read from the Recorder, from counts of server
 * exchanges, and from saved preferences or private fields read by reflection.
 */
package com.lanrenia.sdk.market.core;

import static com.lanrenia.sdk.market.SdkTestSupport.count;
import static com.lanrenia.sdk.market.SdkTestSupport.order;
import static com.lanrenia.sdk.market.SdkTestSupport.role;
import static com.lanrenia.sdk.market.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.SdkTestSupport;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.SdkTestSupport.Recorder;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.util.SPUtil;
import com.lanrenia.sdk.market.util.Util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import mixbackend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the game's API rests on: sign and AES data, the -104 retry, the role-level rule and the
 * first-day flags.
 */
@RunWith(RobolectricTestRunner.class)
public class CpsRulesTest {
    private BackendServer server;
    private Activity game;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startBackend("test");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static JSONObject answer(int code, Object data) throws Exception {
        // Builds a server answer whose msg is "m" followed by the code, so a failure event such as
        // "fail -104 m-104" shows which answer it came from.
        return new JSONObject().put("code", code).put("msg", "m" + code).put("data", data);
    }

    @Test
    public void signIsOrderFreeAndAesDataTravelsInTheQuery() throws Exception {
        Map<String, Object> ab = new LinkedHashMap<>();
        ab.put("a", "1");
        ab.put("b", 2);
        Map<String, Object> ba = new LinkedHashMap<>();
        ba.put("b", 2);
        ba.put("a", "1");
        // Two maps with the same pairs in different insertion order must sign alike; changing one
        // value must change the sign.
        assertEquals(Util.getSign(ab), Util.getSign(ba));
        ba.put("a", "2");
        assertNotEquals(Util.getSign(ab), Util.getSign(ba));

        Map<String, Object> params = new HashMap<>();
        // The uid mixes non-ASCII with '+', '/', '=', '&', '?' and '~', and 40 more characters
        // stretch the JSON over several AES blocks.
        params.put("uid", "玩家+/=&?~" + "x".repeat(40));
        params.put("accessToken", "t");
        assertTrue(Util.mapAesEncode(params).matches("[A-Za-z0-9_-]+"));
        AtomicReference<Object> reply = new AtomicReference<>();
        HttpAgent.getInstance().loginValidate(game, params, new Callback() {
            @Override
            public void onResponse(String url, Object response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String url, Throwable e) {
                reply.set(e);
            }
        });
        waitFor(() -> reply.get() != null);
        // The server decrypts the data and echoes the uid back, so an exact match shows the text
        // survived encryption and the query string unchanged.
        assertEquals(params.get("uid"), new JSONObject(reply.get().toString()).getJSONObject("data").getString("uid"));
    }

    @Test
    public void unpaidOrderIsQueriedOnceMorePerPayment() throws Exception {
        AtomicInteger queries = new AtomicInteger();
        // Queries are counted across both payments. Only the third answers 1; every earlier one
        // answers -104.
        server.routes.put("/api/order/query", p -> answer(queries.incrementAndGet() == 3 ? 1 : -104, ""));
        ChannelSDKImpl channel = ChannelSDKImpl.getInstance();
        Map<String, Object> header = new HashMap<>();
        header.put("orderId", "MIX9");
        IPayInfo payInfo = new IPayInfo("gem60", "cp-1", "60gems", "");
        channel.queryOrder(game, role(3, 10), order(600), payInfo, "MIX9", header, recorder);
        // The first payment gets -104 twice, once and then on its single retry, and fails.
        assertEquals("fail -104 m-104", recorder.awaitEvent());
        assertEquals(2, queries.get());
        // the flag is back to its first state: the next payment retries once again, and succeeds
        channel.queryOrder(game, role(3, 10), order(600), payInfo, "MIX9", header, recorder);
        // The second payment's first query is the third overall, so it succeeds without a retry.
        assertEquals("paid cp-1 gem60", recorder.awaitEvent());
        assertEquals(3, queries.get());
    }

    @Test
    public void roleIsReportedUpToLevel5AtMultiplesOf5AndFrom200() throws Exception {
        // Of these levels, 7 and 199 must be dropped. 3 and 5 pass as up to 5, 10 as a multiple of
        // 5, and 200 and 201 as from 200, which makes 5 reports.
        for (int level : new int[]{3, 5, 7, 10, 199, 200, 201}) {
            CPSAgent.getInstance().roleInfo(game, role(2, level));
        }
        waitFor(() -> count(server, "^/cps/roleInfo\\?.*code\":1") == 5);
        for (int level : new int[]{3, 5, 10, 200, 201}) {
            assertEquals(1, count(server, "^/cps/roleInfo\\?.*roleLevel=" + level + "[& ]"));
        }
    }

    @Test
    public void startUpGameAnswerDecidesTheDeviceEvents() throws Exception {
        // Every reportEvent answer now carries deviceFlag 0 and uidFlag 0. The startUpGame answer
        // saves the device flag as "false", and the loginSuccess answer turns the user flag to
        // "false".
        server.routes.put("/cps/reportEvent", p -> answer(1, new JSONObject().put("deviceFlag", 0).put("uidFlag", 0)));
        CPSFirstDayAgent agent = CPSFirstDayAgent.getInstance();
        agent.firstDayNewAddDeviceSend(game, CPSFirstDayAgent.CPS_FIRST_DAY_NEW_ADD_DEVICE_START_UP_GAME);
        waitFor(() -> "false".equals(SPUtil.get(game, CPSFirstDayAgent.SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, null)));
        // With the device flag "false", this enterGame event must not reach the server.
        agent.firstDayNewAddDeviceSend(game, role(3, 10), "enterGame");
        agent.firstDayNewAddUserSend(game, "loginSuccess");
        Field userFlag = CPSFirstDayAgent.class.getDeclaredField("isFirstDayNewAddUser");
        userFlag.setAccessible(true);
        waitFor(() -> {
            try {
                return "false".equals(userFlag.get(agent));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // the user flag is now "false" too: createRole is dropped like enterGame
        agent.firstDayNewAddUserSend(game, role(1, 1), "createRole");
        // The pause gives any wrongly sent request time to arrive before the zero count is
        // checked.
        Thread.sleep(300);
        assertEquals(0, count(server, "event_type=(enterGame|createRole)"));
    }

    @Test
    public void newDeviceAndUserKeepTheirEventsAndAFailedStartUpStopsThem() throws Exception {
        CPSFirstDayAgent agent = CPSFirstDayAgent.getInstance();
        agent.firstDayNewAddDeviceSend(game, "startUpGame");
        waitFor(() -> "true".equals(SPUtil.get(game, CPSFirstDayAgent.SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, null)));
        ((IMixSDK) MixSDKAPI.getInstance()).iUserInfo = new IUserInfo("u7", "n7", "t7");
        agent.firstDayNewAddUserSend(game, "loginSuccess");
        waitFor(() -> count(server, "event_type=loginSuccess.*uidFlag\":1") == 1);
        agent.firstDayNewAddDeviceSend(game, role(3, 10), "enterGame");
        agent.firstDayNewAddUserSend(game, role(1, 1), "createRole");
        waitFor(() -> count(server, "event_type=(enterGame|createRole)") == 2);

        server.stop();
        // Clearing the singleton makes a new agent start over. With the server down, its failed
        // startUpGame must set the saved device flag to "false".
        SdkTestSupport.setStatic(CPSFirstDayAgent.class, "INSTANCE", null);
        CPSFirstDayAgent.getInstance().firstDayNewAddDeviceSend(game, "startUpGame");
        waitFor(() -> "false".equals(SPUtil.get(game, CPSFirstDayAgent.SP_IS_CPS_FIRST_DAY_NEW_ADD_DEVICE, null)));
    }
}
