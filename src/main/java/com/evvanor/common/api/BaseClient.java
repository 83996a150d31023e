/*
 * Builds the request parameters that SDK calls send: device and app metadata, order fields for
 * payment, and role data. getOtherParams adds shared device, channel and app fields to a caller's
 * map, while getOrderParams, getRoleParams and getH5PayParams fill order, role and web-payment
 * requests. Each builder fills the map or JSON object it is given, or a new one when null, and
 * returns it, so callers can pre-seed keys. Values come from SDK singletons and from ManifestUtil
 * and DeviceUtils lookups made through the stored Context.
 */
package com.evvanor.common.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.FindEmulator;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient extends HttpsRequest {
    /**
     * Context passed to every ManifestUtil, DeviceUtils and ReadFromIdApi lookup below.
     */
    Context mContext;

    public BaseClient(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    /**
     * Null or empty input becomes the literal "none" rather than an empty string; anything else
     * goes through the single-argument URLEncoder.encode, which uses the platform default charset,
     * so "a b" becomes "a+b".
     */
    protected String encode(String string) {
        if (TextUtils.isEmpty(string)) return "none";
        return URLEncoder.encode(string);
    }

    /**
     * Treats null, empty and the placeholder "无" alike as missing and sends "" for them, so role
     * fields never carry the placeholder text.
     */
    protected String getRealString(String string) {
        if (TextUtils.isEmpty(string) || string.equals("无")) {
            return "";
        }
        return string;
    }

    /**
     * Same missing-value rule as getRealString, but yields "0" so numeric fields such as balance
     * always hold a number.
     */
    protected String getRealStringInt(String string) {
        if (TextUtils.isEmpty(string) || string.equals("无")) {
            return "0";
        }
        return string;
    }

    public String getChannelName() {
        return SDKManager.getInstance().getPlatformName();
    }

    public String getChannelVersion() {
        return SDKManager.getInstance().getPlatformVersion();
    }

    /**
     * Keys the caller already set are overwritten, except "channel", which is only filled when
     * absent.
     */
    public HashMap<String, String> getOtherParams(HashMap<String, String> params) {
        if (params == null) params = new HashMap<>();
        CommonSdkClientConfigInfo info = CommonSdkClientConfigInfo.getInstance();
        String gameName = ManifestUtil.getAppName(mContext);
        String model = DeviceUtils.getPhoneType();
        String mac = DeviceUtils.getMacAddress(mContext);
        // When the caller's map already holds an "ac" key, these three values are sent
        // URL-encoded; all other values stay raw, and through encode an empty model or mac turns
        // into "none".
        if (params.containsKey("ac")) {
            gameName = encode(gameName);
            model = encode(model);
            mac = encode(mac);
        }

        params.put("game_name", gameName);
        params.put("model", model);
        params.put("mac", mac);
        if (!params.containsKey("channel")) {
            params.put("channel", getChannelName());
        }
        params.put("from_id", ReadFromIdApi.getRealFromId(mContext));
        params.put("origin_from_id", ManifestUtil.getConfigFromId(mContext));
        params.put("game_id", info.getGameId());
        params.put("game_version", ManifestUtil.getGameVersion(mContext));
        params.put("platform_version", getChannelVersion());
        params.put("version", Constants.SDK_Version);
        params.put("os", "1");
        // The manifest value must equal "weiduan" exactly; any other value, including a missing
        // one, selects "sy".
        if (ManifestUtil.getCheckClient(mContext, "GOWAN_CLIENTTYPE").equals("weiduan")) {
            params.put("gosdk_type", "weiduan");
        } else {
            params.put("gosdk_type", "sy");
        }
        params.put("screen", DeviceUtils.getResolution(mContext));
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("net", DeviceUtils.getNet(mContext));
        params.put("operators", DeviceUtils.getOper(mContext));
        params.put("location", DeviceUtils.getLocation(mContext));
        params.put("imei", DeviceUtils.getImeiFirstCode(mContext));
        params.put("oaid", DeviceUtils.getOaidCode(mContext));
        params.put("serial", DeviceUtils.getSerial());
        params.put("utma", DeviceUtils.getUtma(mContext));
        // The meta value is compared with the string "null", which this code treats as the missing
        // case, and then "1" is sent as the default; otherwise the value is read a second time and
        // sent as is.
        if (!ManifestUtil.getMetaMsg(mContext, "channel_cfg_version").equals("null")){
            params.put("channel_cfg_version", ManifestUtil.getMetaMsg(mContext, "channel_cfg_version"));
        }else {
            params.put("channel_cfg_version", "1");
        }
        // Boolean device checks are sent as "1" or "0".
        params.put("simulator", FindEmulator.emulatorDetectUtilCheck() ? "1" : "0");
        params.put("isroot", DeviceUtils.isRoot() ? "1" : "0");

        params.put("serial_number", DeviceUtils.getSerialNumber());
        params.put("imsi", DeviceUtils.getIMSI(mContext));
        params.put("android_id", DeviceUtils.getAndroidId(mContext));
        return params;
    }

    /**
     * With no logged-in user this returns null rather than the params object, and adds nothing to
     * it, so callers must check for null before sending.
     */
    protected JSONObject getOrderParams(QxOrder qxOrder, JSONObject params) throws JSONException {
        if (params == null) params = new JSONObject();
        if (TextUtils.isEmpty(QxUser.getInstance().userId)) {
            return null;
        }
        params.put("user_id", QxUser.getInstance().userId);
        params.put("server_id", qxOrder.getServerId());
        params.put("server_name", qxOrder.getServerName());
        params.put("role_id", qxOrder.getRoleId());
        params.put("role_name", qxOrder.getRoleName());
        params.put("role_level", qxOrder.getRoleLevel());
        // Amount is turned into a string by concatenation so the JSON field holds text rather than
        // a number.
        params.put("amount", qxOrder.getAmount() + "");
        params.put("notify_url", qxOrder.getCallbackURL());
        params.put("callback_info", qxOrder.getCallBackInfo());
        params.put("cp_order_id", qxOrder.getCpOrderId());
        params.put("product_name", qxOrder.getProductName());
        return params;
    }

    /**
     * user_id is put even when empty, unlike getOrderParams, which refuses to build without it.
     */
    protected HashMap<String, String> getRoleParams(HashMap<String, String> params, QxRoleData data) {
        if (null == params) params = new HashMap<>();
        params.put("user_id", QxUser.getInstance().userId);
        params.put("role_id", getRealString(data.getRoleId()));
        params.put("role_name", getRealString(data.getRoleName()));
        params.put("role_level", getRealString(data.getRoleLevel()));
        params.put("vip_level", getRealString(data.getVipLevel()));
        params.put("balance", getRealStringInt(data.getUserMoney()));
        params.put("server_id", getRealString(data.getServceId()));
        params.put("server_name", getRealString(data.getServceName()));
        params.put("guild_name", getRealString(data.getPartyname()));
        params.put("guild_id", getRealString(data.getPartyid() + ""));
        params.put("fighting", getRealString(data.getPower() + ""));
        // These three account fields are only defaulted, to "", "0" and "0", when the caller has
        // not set them, so values supplied in advance are kept.
        if (!params.containsKey("phone")) {
            params.put("phone", "");
        }
        if (!params.containsKey("is_bind_phone")) {
            params.put("is_bind_phone", "0");
        }
        if (!params.containsKey("is_realname")) {
            params.put("is_realname", "0");
        }
        return params;
    }

    /**
     * Unlike getOtherParams, nothing here is URL-encoded, "channel" and "platform_version" are not
     * added, and every key is overwritten.
     */
    protected HashMap<String, String> getH5PayParams(HashMap<String, String> params, QxOrder qxOrder) {
        if (params == null) params = new HashMap<>();
        CommonSdkClientConfigInfo info = CommonSdkClientConfigInfo.getInstance();
        params.put("uid", getRealString(qxOrder.getUid()));
        params.put("server_id", qxOrder.getServerId());
        params.put("server_name", qxOrder.getServerName());
        params.put("role_id", qxOrder.getRoleId());
        params.put("user_name", qxOrder.getRoleName());
        params.put("fee", qxOrder.getAmount() + "");
        // callback_info carries the order id here, whereas getOrderParams fills it from
        // getCallBackInfo.
        params.put("callback_info", qxOrder.getOrderId());
        params.put("app_package", ManifestUtil.getPackageName(mContext));
        params.put("app_name", ManifestUtil.getAppName(mContext));
        params.put("device", DeviceUtils.getDevice());
        params.put("system_language", DeviceUtils.getLanguage(mContext));
        // "operator" and "operators" below both come from getOper, and "device" and "deviceId"
        // both from getDevice, so each pair always holds equal values.
        params.put("operator", DeviceUtils.getOper(mContext));
        params.put("game_name", ManifestUtil.getGameName(mContext));
        params.put("model", DeviceUtils.getPhoneType());
        params.put("mac", DeviceUtils.getMacAddress(mContext));
        params.put("from_id", ReadFromIdApi.getRealFromId(mContext));
        params.put("game_id", info.getGameId());
        params.put("game_version", ManifestUtil.getGameVersion(mContext));
        params.put("version", Constants.SDK_Version);
        params.put("os", "1");
        params.put("screen", DeviceUtils.getResolution(mContext));
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("net", DeviceUtils.getNet(mContext));
        params.put("operators", DeviceUtils.getOper(mContext));
        params.put("location", DeviceUtils.getLocation(mContext));

        params.put("imei", DeviceUtils.getImeiFirstCode(mContext));
        params.put("serial", DeviceUtils.getSerial());
        params.put("deviceId", DeviceUtils.getDevice());
        params.put("utma", DeviceUtils.getUtma(mContext));
        params.put("simulator", FindEmulator.emulatorDetectUtilCheck() ? "1" : "0");
        params.put("isroot", DeviceUtils.isRoot() ? "1" : "0");

        params.put("serial_number", DeviceUtils.getSerialNumber());
        params.put("imsi", DeviceUtils.getIMSI(mContext));
        params.put("android_id", DeviceUtils.getAndroidId(mContext));
        return params;
    }

}
