/*
 * Contract for a channel's own login: login needs an Activity, and logout support is queried
 * separately.
 */
package com.lanrenia.sdk.market.billing.channel;

import android.app.Activity;

import com.chuanqu.common.LoginCallback;
import com.chuanqu.common.LogoutCallback;

public interface IChannelLogin {

    void login(Activity activity, LoginCallback loginCallback);

    void logout(LogoutCallback logoutCallback);

    boolean isSupportLogout();

}
