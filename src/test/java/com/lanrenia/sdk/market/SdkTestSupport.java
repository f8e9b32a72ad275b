/*
 * Shared setup for the Robolectric tests. startBackend runs first in each test: it points the
 * SDK's config and RemoteAPIs at a new BackendServer and clears the SDK singletons, so the next
 * getInstance builds fresh ones. waitFor is the one waiting loop; count, clickDialog and
 * Recorder.awaitEvent all build on it to observe work finished on other threads or posted to the
 * main looper. role and order build fixed game data that the tests' regular expressions match
 * against.
 */
package com.lanrenia.sdk.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.chuanqu.common.ExitCallback;
import com.chuanqu.common.InitApplicationCallback;
import com.chuanqu.common.InitCallback;
import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;
import com.chuanqu.common.PayCallback;
import com.chuanqu.common.data.IPayInfo;
import com.chuanqu.common.data.IUserInfo;
import com.lanrenia.sdk.market.api.MixSDKAPI;
import com.lanrenia.sdk.market.core.CPSFirstDayAgent;
import com.lanrenia.sdk.market.core.ChannelSDKImpl;
import com.lanrenia.sdk.market.core.XiaomiSDK;
import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.xiaomi.gamecenter.sdk.MiGameCenter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import mixbackend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the backend stand-in on a free port with the shipped config pointed at it, fresh SDK
 * singletons (Robolectric keeps static state between tests), waits that run the main looper, and a
 * recorder of the game's callbacks.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** Starts the backend stand-in for the given channel and points RemoteAPIs at it. */
    public static BackendServer startBackend(String channel) throws Exception {
        // The config is loaded before its private Properties are reached by reflection. The
        // channel override then takes effect for every later config read in the test.
        MixSDKConfig.load(RuntimeEnvironment.getApplication());
        Field config = MixSDKConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        ((Properties) config.get(null)).setProperty("channel", channel);
        // Nulling these static fields makes each getInstance build a new object that reads the
        // channel set above.
        setStatic(CPSFirstDayAgent.class, "INSTANCE", null);
        setStatic(MixSDKAPI.class, "instance", null);
        setStatic(ChannelSDKImpl.class, "sdk", null);
        setStatic(XiaomiSDK.class, "instance", null);
        setStatic(MiGameCenter.class, "instance", new MiGameCenter());
        // The server gets the same game_key the SDK signs and encrypts with, so it can check signs
        // and decrypt data sent to it.
        BackendServer server = new BackendServer(0, MixSDKConfig.getChannel_parameter("game_key"));
        RemoteAPIs.setBaseUrl(server.baseUrl());
        return server;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException if a field is renamed, so a renamed
        // singleton field fails the test instead of being skipped silently.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs the callbacks that background threads posted to the main looper,
            // so the condition can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still returns.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The 10 ms pause gives network threads time between passes.
            Thread.sleep(10);
        }
    }

    /** How many exchanges ("path?query -> answer") the regular expression finds. */
    public static int count(BackendServer server, String regex) {
        Pattern pattern = Pattern.compile(regex);
        int n = 0;
        for (String exchange : server.exchanges) {
            // find() matches anywhere in the exchange, which is why callers anchor a path with
            // "^".
            if (pattern.matcher(exchange).find()) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the newest AlertDialog other than the one given, and clicks its button. */
    public static AlertDialog clickDialog(AlertDialog previous, int button) throws InterruptedException {
        // With previous null, any dialog is accepted. Passing the dialog clicked last makes the
        // wait hold until a newer dialog appears, rather than clicking the old one again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling after the click runs the work that the button's listener posted.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    public static GameRoleInfo role(int type, int level) {
        GameRoleInfo role = new GameRoleInfo();
        role.setUserId("cc7477");
        role.setUsername("tester");
        role.setServerID("s1");
        role.setServerName("server1");
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        // Only type and level vary. In GameApiTest, type 3 is reported as enterGame and type 1 as
        // create.
        role.setType(type);
        role.setGameRoleLevel(level);
        return role;
    }

    public static OrderInfo order(int amount) {
        OrderInfo order = new OrderInfo();
        order.setCPOrderID("cp-1");
        order.setProductID("gem60");
        order.setProductName("60gems");
        order.setProductDesc("gems");
        order.setAmount(amount);
        order.setCount(60);
        order.setExtrasParams("x");
        return order;
    }

    /** Records what the game's callbacks get, one line each. */
    public static class Recorder implements InitCallback, InitApplicationCallback, LoginCallback, PayCallback, LogoutCallback, ExitCallback {
        /**
         * A CopyOnWriteArrayList is used because callbacks can arrive on other threads while the
         * test thread reads and removes entries.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess() {
            // Init, application init and logout all share this method, so each records the same
            // "success".
            events.add("success");
        }

        @Override
        public void onFaild(int code, String msg) {
            events.add("fail " + code + " " + msg);
        }

        @Override
        public void onSuccess(IUserInfo user) {
            events.add("user " + user.getUserId() + " " + user.getUserName() + " " + user.getUserToken());
        }

        @Override
        public void onSuccess(IPayInfo payInfo) {
            events.add("paid " + payInfo.getCpOrderId() + " " + payInfo.getProductId());
        }

        @Override
        public void exitFinish() {
            events.add("exit");
        }

        public String awaitEvent() throws InterruptedException {
            waitFor(() -> !events.isEmpty());
            // Removing index 0 consumes events oldest first, so consecutive awaitEvent calls
            // follow arrival order.
            return events.remove(0);
        }
    }
}
