/*
 * Builds and sends the SDK's HTTP requests to its backend. Each public method assembles a string
 * map or JSON object for one endpoint, runs it through getOtherParams from BaseClient, and hands
 * it to postData, postNoMixData or a URL builder, usually with a ResultInfoCallBack. One lazily
 * created instance is shared; it holds the Context used for package and game-type lookups, a
 * settable fromId, and mDataMap with the last login-verification parameters. Role reports are
 * dropped silently when no user is logged in. For the szdiyibo channel they are also mirrored to
 * extended endpoints with an extra signature.
 */
package com.evvanor.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.ConfigManager;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.futils.FLogger;
import com.evvanor.utils.futils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends BaseClient {

    /**
     * The first Context passed to getInstance is kept for every later call.
     */
    private static ApiClient appClient;
    private Context mContext;
    private String fromId;
    /**
     * Package-private; only userLoginVerify fills it, with the parameters of the most recent login
     * check.
     */
    HashMap<String, String> mDataMap;

    public ApiClient(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    public static ApiClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new ApiClient(context);
        }
        return appClient;
    }

    /**
     * 获取  fromId
     * @return fromId
     */
    public String getFromId() {
        return fromId;
    }

    /**
     * 设置fromid
     */
    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    /*
     * 广告数据上报
     * @param dataMap
     * @param resultInfoCallBack
     */
    public void advertData(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // getOtherParams runs before the user check. With no userId the method returns without
        // posting and without invoking resultInfoCallBack.
        HashMap<String, String> map = getOtherParams(dataMap);
        if (TextUtils.isEmpty(QxUser.getInstance().userId)){
            return;
        }
        map.put("game_id", CommonSdkClientConfigInfo.getInstance().getGameId());
        map.put("user_id", QxUser.getInstance().userId);
        postSDKData(Constants.BASIC_URL_ADVERT, map, resultInfoCallBack);
    }

    /**
     * sdk激活
     * @param callBack 回调
     */
    public void sdkActive(HttpsRequest.ResultInfoCallBack callBack) {
        HashMap<String, String> map = getOtherParams(null);
        postData(Constants.BASIC_URL_ACTIVE, map, callBack);
    }

    /**
     * 服务器是否需要升级
     * @param callBack 回调
     */
    public void downTime(final HttpsRequest.ResultInfoCallBack callBack) {
        getRequestForStr(Constants.BASIC_URL_DOWNTIME, new HttpsRequest.HttpCallBack() {
            @Override
            public void onFinish(String res) {
                ResultInfo resultInfo = new ResultInfo();
                // This GET wraps the raw response body by hand: code is always 0 and data is the
                // unparsed text, so callers must interpret the body themselves.
                resultInfo.code = 0;
                resultInfo.data = res;
                callBack.onFinish(resultInfo);
            }
        });
    }

    /*
      * 初始化sdk
      * @param resultInfoCallBack
      */
    public void sdkInit(HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> postParams = getOtherParams(new HashMap<String, String>());
        // Only the game type string weiduan adds shell_id=1; any other type posts the common
        // parameters alone. getGameTypeStr must not return null, or equals throws.
        if (ConfigManager.getInstance().getGameTypeStr(mContext).equals("weiduan")) {
            postParams.put("shell_id", "1");
        }
        postData(Constants.BASIC_URL_INIT_SDK, postParams, resultInfoCallBack);
    }

    /**
     * 初始化并检查更新
     * @param resultInfoCallBack
     */
    public void sdkInitCheckUpdate(HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> postParams = getOtherParams(new HashMap<String, String>());
        if (ConfigManager.getInstance().getGameTypeStr(mContext).equals("weiduan")) {
            postParams.put("shell_id", "1");
        }

        // The parameters match sdkInit; only the endpoint differs.
        postData(Constants.BASIC_URL_INIT_SDK_CHECK_UPDATE, postParams, resultInfoCallBack);
    }
    /**
     * 用户登陆验证
     * @param dataMap       数据
     * @param resultInfoCallBack   回调
     */
    public void userLoginVerify(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // Defaults go in only for keys the caller left out, and they are written into the caller's
        // own map: phone becomes empty, and is_bind_phone and is_realname become 0.
        if (!dataMap.containsKey("phone")){
            dataMap.put("phone", "");
        }
        if (!dataMap.containsKey("is_bind_phone")){
            dataMap.put("is_bind_phone", "0");
        }
        if (!dataMap.containsKey("is_realname")){
            dataMap.put("is_realname", "0");
        }
        HashMap<String, String> postParams = getOtherParams(dataMap);
        // The map is stored only when getOtherParams returns one, so a null result leaves the
        // previous login parameters in mDataMap.
        if (postParams != null){
            mDataMap = postParams;
        }
        postData(Constants.BASIC_URL_USER_LOGIN, postParams, resultInfoCallBack);
    }

    /**
     * 防沉迷请求
     * @param dataMap       数据
     * @param callBack   回调
     */
    public void httpAddictionLoginOut(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack callBack) {
        HashMap<String, String> postParams = getOtherParams(dataMap);
        postData(Constants.BASIC_URL_ADDICTION_LOGIN_OUT, postParams, callBack);
    }

    /**
     * 角色登录
     * @param postParams
     */
    public void roleLogin(QxRoleData qxRoleData, HashMap<String, String> postParams) {
        if (TextUtils.isEmpty(QxUser.getInstance().userId)){
            return;
        }
        Logger.d("role_login");
        postParams = getOtherParams(postParams);
        postParams = getRoleParams(postParams, qxRoleData);
        // No callback is passed, so the outcome of role login is never reported back.
        postData(Constants.BASIC_URL_ROLE_LOGIN, postParams, null);
        // The special-channel call receives the same map after the main post and adds its own ts,
        // zjwl_gid, is_jsdk and sign keys to it.
        apiRoleSpecialChannelData(Constants.BASIC_URL_EXTEND_ROLE_LOGIN, postParams);

    }

    /**
     * 渠道角色创建
     * @param postParams
     * @param resultInfoCallBack
     */
    public void roleCreate(QxRoleData qxRoleData, HashMap<String, String> postParams, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        if (TextUtils.isEmpty(QxUser.getInstance().userId)){
            return;
        }
        FLogger.d("role_create");
        postParams = getOtherParams(postParams);
        postParams = getRoleParams(postParams, qxRoleData);
        // Role creation is the only role report that passes a callback to the main endpoint. If
        // the user check fails, that callback is never called.
        postData(Constants.BASIC_URL_ROLE_ADD, postParams, resultInfoCallBack);
        apiRoleSpecialChannelData(Constants.BASIC_URL_EXTEND_ROLE_ADD, postParams);
    }

    /**
     * 角色退出游戏
     * @param postParams
     */
    public void roleGameExit(QxRoleData qxRoleData, HashMap<String, String> postParams) {
        if (TextUtils.isEmpty(QxUser.getInstance().userId)){
            return;
        }
        FLogger.d("role_exit");
        postParams = getOtherParams(postParams);
        postParams = getRoleParams(postParams, qxRoleData);
        // Exit goes only to the extended endpoint, so outside the szdiyibo channel this method
        // posts nothing.
        apiRoleSpecialChannelData(Constants.BASIC_URL_EXTEND_EXIT_GAME, postParams);
    }

    /**
     * 角色等级提升
     * @param postParams
     */
    public void roleLevelUpdate(QxRoleData qxRoleData, HashMap<String, String> postParams) {
        if (TextUtils.isEmpty(QxUser.getInstance().userId)){
            return;
        }
        FLogger.d("role_level_update");
        postParams = getOtherParams(postParams);
        postParams = getRoleParams(postParams, qxRoleData);
        postData(Constants.BASIC_URL_ROLE_LEVEL, postParams, null);
        apiRoleSpecialChannelData(Constants.BASIC_URL_EXTEND_ROLE_LEVEL, postParams);
    }

    public void apiRoleSpecialChannelData(String url, HashMap<String, String> postData) {
        // Only this channel name triggers the extra request; for every other channel the method
        // does nothing.
        if (getChannelName().equals("szdiyibo")) {
            String ts = System.currentTimeMillis() + "";
            String zjwl_gid = CommonSdkClientConfigInfo.getInstance().getGameId();
            // min is the MD5 of the millisecond timestamp concatenated with a number from
            // ranNumber, and min, not the raw timestamp, is what goes out under ts.
            String min = EncoderUtil.encodeByMD5(ts + EncoderUtil.ranNumber());
            String number = "0";
            // The concatenation has no separators. For example, channel szdiyibo, game id 12 and
            // min abc hash the text szdiyibo120abc.
            String sign = EncoderUtil.encodeByMD5(getChannelName() + zjwl_gid + number + min);
            postData.put("ts", min);
            postData.put("zjwl_gid", zjwl_gid);
            postData.put("is_jsdk", "0");
            postData.put("sign", sign);
            // No callback is passed, and postNoMixData is used instead of postData.
            postNoMixData(url, postData, null);
        }
    }

    /**
     * 调用订单接口
     * @param payInfo            下单信息
     * @param jsonObject         支付回调信息
     * @param resultInfoCallBack 回调
     */
    public void orderCreate(QxOrder payInfo, JSONObject jsonObject, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        FLogger.d("order_create" + payInfo.toString());
        JSONObject object = null;
        try {
            object = getOrderParams(payInfo, jsonObject);
            if (object != null) {
                // ext captures the JSON text of the order parameters before the merge below, so
                // the common keys added in the loop appear only at the top level.
                object.put("ext", object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = getOtherParams(new HashMap<String, String>());
        if (map != null) {
            // Each common parameter is copied in as a string, and JSONObject.put replaces any
            // order field with the same key.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        postData(Constants.BASIC_URL_ORDER, object, resultInfoCallBack);
    }

    /**
     * 订单状态查询
     * @param orderParams  参数
     * @param resultInfoCallBack 回调
     */
    public void orderState(JSONObject orderParams, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        Logger.d("order_state_check");
        HashMap<String, String> map = getOtherParams(new HashMap<String, String>());
        // Only user_id goes through getRealString. order_id and channel are taken as given, and
        // optString yields an empty string for a missing key.
        map.put("user_id", getRealString(orderParams.optString("user_id")));
        map.put("order_id", orderParams.optString("order_id"));
        map.put("channel", orderParams.optString("channel"));
        postData(Constants.BASIC_URL_ORDER_STATE, map, resultInfoCallBack);
    }
    /**
     * 渠道服务器的订单回调
     * @param channelName 渠道
     * @param dataMap 数据
     * @param resultInfoCallBack 回调
     * @return 结果
     */
    public ResultInfo orderNotice(String channelName, HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> map = getOtherParams(dataMap);
        String url = null;
        // Routing is by channel name: five names share one endpoint and two others each get their
        // own. The names are distinct, so only one branch can set url.
        if (channelName.equals("yaowanqq") || channelName.equals("chmsdk") || channelName.equals("qqgowan") || channelName.equals("yybgowan") || channelName.equals("qq")) {
            url = Constants.BASIC_URL_TX_PAY;
        }
        if (channelName.equals("huawei")) {
            url = Constants.BASIC_URL_GOWAN_HW_PAY;
        }
        if (channelName.equals("gowan")) {
            url = Constants.BASIC_URL_GOWAN_TX_PAY;
        }
        if (url == null) {
            Logger.d("orderNotice url is null");
        }
        // These two channels are sent with postNoMixData; every other channel goes through
        // postData.
        if (channelName.equals("gowan") || channelName.equals("huawei")) {
            postNoMixData(url, map, resultInfoCallBack);
        } else {
            postData(url, map, resultInfoCallBack);
        }
        // The method always returns null; any result arrives only through resultInfoCallBack.
        return null;
    }
    /**
     * H5手机充值地址
     * @param payInfo
     * @param jsonObject
     * @return
     */
    public String H5orderCreateUrl(QxOrder payInfo, JSONObject jsonObject) {
        HashMap<String, String> map = getOtherParams(null);
        // getH5PayParams is called for its effect on map, which supplies the order fields used in
        // the signature below.
        getH5PayParams(map, payInfo);
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("sdk", "android");
        map.put("is_majia", "0");
        map.put("notify_url", Constants.BASIC_URL_TX_YAOWANQQ_H5_PAY);
        map.put("product_name", payInfo.getProductName());
        // Seven fields are concatenated with no separator, and a key missing from the map
        // contributes the text null. Example: uid 7, server_id 1, server_name S1, role_id 9,
        // callback_info x, notify_url u and timestamp 100 give 71S19xu100.
        String beforeSign = map.get("uid") + map.get("server_id") + map.get("server_name") + map.get("role_id") + map.get("callback_info") + map.get("notify_url") + map.get("timestamp");
        String sign = EncoderUtil.encodeByMD5(beforeSign);
        map.put("sign", sign);
        // Nothing is sent here; the signed parameters are returned as the URL built by getH5Url.
        return getH5Url(Constants.BASIC_URL_H5ORDER, map);
    }

    public String sendMessageAlert(String alertText) {
        HashMap<String, String> map = getOtherParams(null);
        map.put("msg", alertText);
        map.put("device", "e6b4e3c67c96dbfac6382f8a87e9e735");
        map.put("version", "1.8");
        String url = "https://api.sample-sdk.example/?ct=sms&ac=warning";
        // The string from getUrl is returned to the caller rather than posted.
        return getUrl(url, map);
    }

    /**
     * 实名认证
     * @param dataMap
     * @param resultInfoCallBack
     */
    public void realNameApply(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // These three keys are written into the caller's map before getOtherParams runs, so the
        // map passed in is changed.
        dataMap.put("user_id", QxUser.getInstance().userId);
        dataMap.put("guid", QxUser.getInstance().guid);
        dataMap.put("package_name", mContext.getPackageName());
        HashMap<String, String> postParams = getOtherParams(dataMap);
        postData(Constants.BASIC_REALNAME_APPLY, postParams, resultInfoCallBack);
    }


}
