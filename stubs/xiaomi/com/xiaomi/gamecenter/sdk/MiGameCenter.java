package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

/**
 * STAND-IN for the Xiaomi game-center SDK, a sign-in and billing service that no registry serves.
 * It is not the real SDK: it lets the Xiaomi channel run. Login needs the user agreement first and
 * answers this app's stand-in account (made once, kept in the app's preferences) with a new session;
 * pay always answers unpaid; exit confirms at once.
 */
public class MiGameCenter {
    public static final int CODE_OK = 0;
    public static final int CODE_UNPAID = -1;
    public static final int CODE_NOT_AGREED = -3;

    public interface LoginListener {
        void onLoginResult(int code, String uid, String session);
    }

    public interface ResultListener {
        void onResult(int code, String message);
    }

    private static MiGameCenter instance = new MiGameCenter();

    private boolean userAgreed;

    public static MiGameCenter getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void login(Activity activity, LoginListener listener) {
        if (!userAgreed) {
            listener.onLoginResult(CODE_NOT_AGREED, null, null);
            return;
        }
        SharedPreferences account = activity.getSharedPreferences("mi_stand_in_account", Activity.MODE_PRIVATE);
        String uid = account.getString("uid", null);
        if (uid == null) {
            uid = "mi" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            account.edit().putString("uid", uid).apply();
        }
        listener.onLoginResult(CODE_OK, uid, UUID.randomUUID().toString());
    }

    public void pay(Activity activity, MiBuyInfo buyInfo, ResultListener listener) {
        listener.onResult(CODE_UNPAID, "unpaid: " + buyInfo);
    }

    public void exit(Activity activity, ResultListener listener) {
        listener.onResult(CODE_OK, "exit");
    }
}
