/*
 * Sends install, login, payment and role events as HTTP GET requests to the CPS endpoints in
 * RemoteAPIs, each signed by Util.getSign. Every reporting method builds a parameter map, passes
 * it to sendRequest, and then calls remedyData. When a request fails, sendRequest stores the
 * encoded parameters under the endpoint URL, and remedyData later replays whatever is stored for
 * all four endpoints. Separately, keepPayParams saves a payment backup, which payment clears and
 * reportSupplementPay sends. The single instance is created lazily.
 */
package com.lanrenia.sdk.market.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrenia.sdk.market.data.MixSDKConfig;
import com.lanrenia.sdk.market.data.RemoteAPIs;
import com.lanrenia.sdk.market.data.model.GameRoleInfo;
import com.lanrenia.sdk.market.data.model.OrderInfo;
import com.lanrenia.sdk.market.net.AsyncHttpHelper;
import com.lanrenia.sdk.market.net.Callback;
import com.lanrenia.sdk.market.net.URLUtil;
import com.lanrenia.sdk.market.util.DeviceUtil;
import com.lanrenia.sdk.market.util.LogUtils;
import com.lanrenia.sdk.market.util.SPUtil;
import com.lanrenia.sdk.market.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CPS推广调用入口
 */
public class CPSAgent {

    /**
     * SP 支付上报补单
     */
    public static final String SP_CPS_PAY_PATCHING = "SP_CPS_PAY_PATCHING";
    /**
     * SP 首次安装上报标记
     */
    private static final String SP_CPS_INSTALL = "SP_CPS_INSTALL";

    /**
     * The private constructor means the only instance is the one built by InstanceHolder.
     */
    private CPSAgent() {
    }

    /**
     * The holder class is initialised, and INSTANCE created, only on the first getInstance call.
     * JVM class initialisation makes that creation happen once, even across threads.
     */
    private static final class InstanceHolder{
        static final CPSAgent INSTANCE = new CPSAgent();
    }

    public static CPSAgent getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 补偿失败的数据，把所有API都处理一次
     */
    private void remedyData(final Activity activity){
        // Each key is an endpoint URL, and each value is the query string that sendRequest saved
        // under that URL after a failure. An endpoint with nothing saved reads back as "".
        Map<String,String> data = new HashMap<>();
        data.put(RemoteAPIs.CPS_INSTALL, SPUtil.get(activity, RemoteAPIs.CPS_INSTALL, ""));
        data.put(RemoteAPIs.CPS_LOGIN, SPUtil.get(activity,RemoteAPIs.CPS_LOGIN,""));
        data.put(RemoteAPIs.CPS_PAY, SPUtil.get(activity,RemoteAPIs.CPS_PAY,""));
        data.put(RemoteAPIs.CPS_ROLE_INFO, SPUtil.get(activity,RemoteAPIs.CPS_ROLE_INFO,""));
        for (Map.Entry<String, String> entry : data.entrySet()) {
            final String key = entry.getKey();
            String value = entry.getValue();
            // An empty value means nothing is pending for that endpoint, so no request is sent.
            // HashMap iteration gives no fixed order among the four endpoints.
            if(TextUtils.isEmpty(value))continue;
            // The request URL is the endpoint plus the stored query. For example, a saved
            // CPS_LOGIN entry is replayed as CPS_LOGIN followed by its encoded login parameters.
            AsyncHttpHelper.get(key + value, new Callback() {
                @Override
                public void onResponse(String requestUrl, Object response) {
                    //处理各个页面的返回情况
                    try {
                        JSONObject res = new JSONObject(response.toString());
                        int code = res.getInt("code");
                        String msg = res.getString("msg");
                        String dataResponse = res.getString("data");
                        // The pending entry is removed only when the reply parses and has code,
                        // msg and data fields, whatever code says. A JSONException leaves the
                        // entry in place for the next replay.
                        SPUtil.remove(activity,key); //补偿成功，清除数据
                        LogUtils.i(requestUrl + " "+code+" "+msg+" "+dataResponse);
                    } catch (JSONException e) {
                        LogUtils.w("CPS "+requestUrl+" "+e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String requestUrl, Throwable throwable) {
                    LogUtils.e("CPS onFailure "+requestUrl+" "+throwable);
                }
            });
        }
    }

    /**
     * 发送请求到服务器，失败时记录参数以便补偿
     */
    private void sendRequest(final Context context, final String url, final Map<String, Object> data){
        // Success only logs the reply, and nothing is stored. Only a transport failure in
        // onFailure saves the parameters for remedyData.
        AsyncHttpHelper.get(url, data, new Callback() {
            @Override
            public void onResponse(String requestUrl, Object response) {
                //处理各个页面的返回情况
                try {
                    JSONObject res = new JSONObject(response.toString());
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    String dataResponse = res.getString("data");
                    LogUtils.i(requestUrl + " "+code+" "+msg+" "+dataResponse);
                } catch (JSONException e) {
                    LogUtils.w("CPS "+requestUrl+" "+e);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String requestUrl, Throwable throwable) {
                LogUtils.e("CPS onFailure "+requestUrl+" "+throwable);
                // The entry is stored under the endpoint URL itself, which is exactly the key
                // remedyData reads for that endpoint.
                String dataJson = URLUtil.map2get(data);
                SPUtil.save(context,url, dataJson);
            }
        });
    }

    public void install(Activity activity) {
        // The flag defaults to true. It is cleared before sending, so later calls return here even
        // when the first request failed; in that case the stored-failure path is what retries it.
        if (!SPUtil.get(activity,SP_CPS_INSTALL,true)) return;
        SPUtil.save(activity, SP_CPS_INSTALL,false);

        Map<String, Object> data = new HashMap<>();
        data.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        data.put("device", DeviceUtil.getAndroidUniqueID(activity));
        data.put("channel", MixSDKConfig.getChannel());
        data.put("time", (System.currentTimeMillis()/1000)+"");
        data.put("os", "android");
        data.put("imei","");
        data.put("mac","");
        data.put("androidid",""); //不上报IMEI、MAC等设备标识
        // The sign is computed from the keys present at this point. sdkVersion, loginType and
        // markType are added afterwards, so they are not part of the signed input.
        data.put("sign", Util.getSign(data));
        data.put("sdkVersion", "1.1.1");
        data.put("loginType", "");
        data.put("markType", "");
        sendRequest(activity, RemoteAPIs.CPS_INSTALL, data);
        // This runs right after the new request is queued. Because that request's failure handling
        // is asynchronous, the replay covers failures saved by earlier calls.
        remedyData(activity);
    }

    public void login(Activity activity, String uid, String loginName){
        Map<String,Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("username", loginName);
        data.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        data.put("device", DeviceUtil.getAndroidUniqueID(activity));
        data.put("channel", MixSDKConfig.getChannel());
        data.put("time", (System.currentTimeMillis()/1000)+"");
        data.put("os", "android");
        data.put("sign", Util.getSign(data));
        data.put("sdk_version", "1.1.1");
        data.put("loginType", "");
        sendRequest(activity, RemoteAPIs.CPS_LOGIN, data);
        remedyData(activity);
    }

    public void payment(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, String oid){
        Map<String,Object> data = new HashMap<>();
        data.put("uid",roleInfo.getUserId());
        data.put("username",roleInfo.getUsername());
        data.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        data.put("orderid",oid);  //订单号
        data.put("paymoney",orderInfo.getAmount());  //支付金额
        data.put("channel",MixSDKConfig.getChannel());
        data.put("device",DeviceUtil.getAndroidUniqueID(activity));
        data.put("time",(System.currentTimeMillis() / 1000) + "");
        data.put("sign",Util.getSign(data));
        data.put("loginType", "");
        data.put("markType", "");
        data.put("payType", "");
        data.put("sdk_version", "1.1.1");
        data.put("login_phone", "");
        // A live payment report replaces the backup saved by keepPayParams. Clearing it here stops
        // reportSupplementPay from sending the same order a second time.
        SPUtil.remove(activity,SP_CPS_PAY_PATCHING); //清除补单参数
        sendRequest(activity, RemoteAPIs.CPS_PAY, data);
        remedyData(activity);
    }

    /**
     * 保存补单信息
     */
    public void keepPayParams(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, String oid){
        // The parameters, and the point where the sign is taken, match payment, so the saved
        // backup mirrors the report payment would send.
        Map<String,Object> data = new HashMap<>();
        data.put("uid",roleInfo.getUserId());
        data.put("username",roleInfo.getUsername());
        data.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        data.put("orderid",oid);  //订单号
        data.put("paymoney",orderInfo.getAmount());  //支付金额
        data.put("channel",MixSDKConfig.getChannel());
        data.put("device",DeviceUtil.getAndroidUniqueID(activity));
        data.put("time",(System.currentTimeMillis() / 1000) + "");
        data.put("sign",Util.getSign(data));
        data.put("loginType", "");
        data.put("markType", "");
        data.put("payType", "");
        data.put("sdk_version", "1.1.1");
        data.put("login_phone", "");
        // The backup is stored as JSON. reportSupplementPay reads it back with Util.jsonToMap.
        SPUtil.save(activity,SP_CPS_PAY_PATCHING, URLUtil.map2JSON(data));
    }

    public void reportSupplementPay(Activity activity){
        String params = SPUtil.get(activity, CPSAgent.SP_CPS_PAY_PATCHING, "");
        // With no stored backup the method returns early. Otherwise the backup is removed before
        // parsing, so a record that fails below is dropped rather than retried.
        if(TextUtils.isEmpty(params))return;
        SPUtil.remove(activity,CPSAgent.SP_CPS_PAY_PATCHING); //清除补单参数
        Map<String, Object> storedParams = Util.jsonToMap(params);
        Map<String,Object> data = new HashMap<>();
        // requireNonNull throws NullPointerException if the stored JSON lacks any of these seven
        // keys, ending the report.
        data.put("uid", Objects.requireNonNull(storedParams.get("uid")));
        data.put("username", Objects.requireNonNull(storedParams.get("username")));
        data.put("gid", Objects.requireNonNull(storedParams.get("gid")));
        data.put("orderid", Objects.requireNonNull(storedParams.get("orderid")));
        data.put("paymoney", Objects.requireNonNull(storedParams.get("paymoney")));
        data.put("channel", Objects.requireNonNull(storedParams.get("channel")));
        data.put("device", Objects.requireNonNull(storedParams.get("device")));
        data.put("time",(System.currentTimeMillis() / 1000) + "");
        // A fresh time is signed together with the seven core fields. The new sign and time then
        // overwrite the stored ones, while the other stored keys go out unchanged.
        storedParams.put("sign", Util.getSign(data));
        storedParams.put("time", Objects.requireNonNull(data.get("time")));
        // Unlike sendRequest, this call builds the full URL itself and gives empty callbacks, so a
        // failure here is not saved for remedyData.
        String url = RemoteAPIs.CPS_PAY + URLUtil.map2get(storedParams);
        AsyncHttpHelper.get(url, new Callback() {
            @Override
            public void onResponse(String requestUrl, Object response) {
            }

            @Override
            public void onFailure(String requestUrl, Throwable throwable) {
            }
        });
    }

    public void roleInfo(Activity activity, GameRoleInfo roleInfo){
        int minRoleLevel = 5; //等级大于5、不是5的倍数且小于200时不上报
        // Levels 1 to 5, multiples of 5 and levels of 200 or more are reported. Any other level
        // returns early; for example, 7 and 199 are skipped, while 10 and 200 are sent.
        if(roleInfo.getGameRoleLevel()>minRoleLevel && roleInfo.getGameRoleLevel()%5!=0 && roleInfo.getGameRoleLevel()<200)return;
        Map<String,Object> data = new HashMap<>();
        data.put("uid", roleInfo.getUserId());
        data.put("gid", MixSDKConfig.getChannel_parameter("game_id"));
        data.put("channel", MixSDKConfig.getChannel());
        data.put("serverId", roleInfo.getServerID());
        data.put("serverName", roleInfo.getServerName());
        data.put("roleId", roleInfo.getGameRoleID());
        data.put("roleName", roleInfo.getGameRoleName());
        // When getnGameRolePower returns 1, getGameRolePower is used instead. Any other value is
        // sent as it is.
        data.put("rolePower", roleInfo.getnGameRolePower() == 1 ? roleInfo.getGameRolePower() : roleInfo.getnGameRolePower());
        data.put("roleLevel", roleInfo.getGameRoleLevel());
        data.put("roleCreateTime", roleInfo.getGameRoleCTime());
        data.put("allPayNum", roleInfo.getTotalPayAmount());
        data.put("allPayCount", roleInfo.getTotalPayTimes());
        data.put("lastLoginTime", roleInfo.getLastLoginTime());
        data.put("lastPayTime", roleInfo.getLastPayTime());
        data.put("firstPayTime", roleInfo.getFirstPayTime());
        // Unlike the other reports, time is added here as a long rather than a string.
        data.put("time",System.currentTimeMillis()/1000);
        // Types 1 to 4 map to create, upgrade, enterGame and exitGame. Any other type adds no
        // roleType key, and the report is still sent.
        switch (roleInfo.getType()){
            case 2:
                data.put("roleType","upgrade");
                break;
            case 4:
                data.put("roleType","exitGame");
                break;
            case 1:
                data.put("roleType","create");
                break;
            case 3:
                data.put("roleType","enterGame");
                break;
        }
        // The sign is added last here, so it covers every field in this map, roleType included.
        data.put("sign",Util.getSign(data));
        sendRequest(activity, RemoteAPIs.CPS_ROLE_INFO, data);
        remedyData(activity);
    }

}
