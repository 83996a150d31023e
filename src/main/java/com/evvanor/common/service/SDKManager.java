/*
 * Holds the SDK's state in one process-wide instance and turns each public call into a server
 * request through ApiClient, reporting every result to the listener given to init. init must come
 * first: it stores that listener and fills the shared config before any request. Login fills the
 * shared QxUser, pay needs that user's id, and logout clears it. A payment has two parts: pay
 * creates the order, opens its page and remembers it, and the next onResume asks the server for
 * that order's state and reports paid or failed.
 */
package com.evvanor.common.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.HttpsRequest;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.common.service.initactive.impl.InitActiveSdkManager;
import com.evvanor.common.service.installreceiver.api.InstallAppReceiver;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.SpUtils;
import com.evvanor.utils.futils.FLogger;
import com.evvanor.utils.futils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the work behind QxSDK and QxExtend: configuration, the server calls and the listener's
 * callbacks.
 */
public class SDKManager {
    private static final String KEY_TEST_ENVIRONMENT = "test_environment";
    private static SDKManager instance;
    /**
     * Set only by init, and read by every later callback, so init must run before any method that
     * reports to it.
     */
    private QxSDK.QxSDKListener listener;
    /**
     * Both platform fields are "" until init, then hold the manifest text, which is "null" when a
     * key is missing.
     */
    private String platformName = "";
    private String platformVersion = "";
    /**
     * The order whose payment page is open; its state is asked for when the game resumes.
     */
    private QxOrder payingOrder;

    public synchronized static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    private SDKManager() {
    }

    /**
     * Restores the test environment chosen on an earlier start.
     */
    public void attachBaseContext(Application application, Context base) {
        // Only the exact text "true" turns debug on; the "" returned on a first start counts as
        // off.
        FLogger.setDebug("true".equals(SpUtils.getStringValue(base, KEY_TEST_ENVIRONMENT)));
    }

    public void applicationOnCreate(Application application) {
        // The receiver is registered once, from the Application, so it outlives any single
        // activity.
        InstallAppReceiver.registerInstallAppBroadcastReceiver(application);
    }

    /**
     * Reads the configuration from the manifest's meta-data, reports the activation once and asks
     * the server for the game's settings. The last argument is unused.
     */
    public void init(Activity activity, QxInitParams params, final QxSDK.QxSDKListener listener, Object extra) {
        // Stored before any request is sent, so that the callbacks below always have the listener.
        this.listener = listener;
        CommonSdkClientConfigInfo config = CommonSdkClientConfigInfo.getInstance();
        config.setGameId(ManifestUtil.getMetaMsg(activity, "game_id"));
        config.setChannelId(ManifestUtil.getMetaMsg(activity, "channel_id"));
        platformName = ManifestUtil.getMetaMsg(activity, "platform_name");
        platformVersion = ManifestUtil.getMetaMsg(activity, "platform_version");
        // Activation is sent alongside init, and init does not wait for it.
        InitActiveSdkManager.getInstance(activity).sdkActive();
        ApiClient.getInstance(activity).sdkInit(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // A non-zero code and code-0 data that is not JSON both end in onInitFailed with
                // the reply's own code and msg, so the second case reports code 0.
                JSONObject data = dataOf(result);
                if (data == null) {
                    listener.onInitFailed(result.code, result.msg);
                    return;
                }
                // On only when open_heartbeat is exactly 1; a missing key reads as 0, which means
                // off.
                HeartbeatApi.openHeartbeat = data.optInt("open_heartbeat") == 1;
                listener.onInitSuccess();
            }
        });
    }

    /**
     * The server finds or makes the player by the device fields that every request carries.
     */
    public void login(Activity activity) {
        // No extra parameters are sent; the request carries only what ApiClient adds itself.
        ApiClient.getInstance(activity).userLoginVerify(new HashMap<String, String>(), new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                JSONObject data = dataOf(result);
                if (data == null) {
                    listener.onLoginFailed(result.code, result.msg);
                    return;
                }
                QxUser user = QxUser.getInstance();
                // optString yields "" for a missing key, so a reply without user_id leaves userId
                // empty, and pay will then refuse.
                user.userId = data.optString("user_id");
                user.guid = data.optString("guid");
                user.timestamp = data.optString("timestamp");
                // Kept in HeartbeatApi for use by the heartbeat.
                HeartbeatApi.realPi = data.optString("real_pi");
                listener.onLoginSuccess(user);
            }
        });
    }

    public void logout(Activity activity) {
        // Empties the same object that was handed to onLoginSuccess, so a game still holding it
        // sees blank fields.
        QxUser user = QxUser.getInstance();
        user.userId = "";
        user.guid = "";
        user.timestamp = "";
        // Stops the heartbeat before telling the game, as onDestroy also does.
        HeartbeatApi.onDestroy();
        listener.onLogout();
    }

    /**
     * Creates the order on the server, then opens its payment page in the browser.
     */
    public void pay(final Activity activity, final QxOrder order) {
        // Only the presence of a user id is checked. The code -1 comes from this method itself,
        // and the message asks the player to log in first.
        if (TextUtils.isEmpty(QxUser.getInstance().userId)) {
            listener.onPayFailed(-1, "请先登录");
            return;
        }
        final ApiClient apiClient = ApiClient.getInstance(activity);
        // Null extra parameters; the order fields alone describe the purchase.
        apiClient.orderCreate(order, null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                JSONObject data = dataOf(result);
                if (data == null) {
                    listener.onPayFailed(result.code, result.msg);
                    return;
                }
                // Writes into the game's own order object, which is the object later passed to
                // onPaySuccess.
                order.setOrderId(data.optString("order_id"));
                order.setUid(QxUser.getInstance().userId);
                // One pending order only: a second pay before the next resume replaces the first,
                // and only the second is then queried.
                payingOrder = order;
                // Built after orderId and uid are set, so the page URL carries the new order id.
                String url = apiClient.H5orderCreateUrl(order, null);
                // Opens the page in an outside app. Coming back resumes the host activity, and the
                // host passes that resume on to onResume here.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /**
     * Always false: no exit view is shown.
     */
    public boolean showExitView(Activity activity) {
        return false;
    }

    /**
     * Always false, the same answer as showExitView.
     */
    public boolean hasExitView() {
        return false;
    }

    /**
     * Sends the role login, saves the role's server id for the heartbeat, and then calls the
     * heartbeat with serverId already stored.
     */
    public void submitGameData(Activity activity, QxRoleData data) {
        ApiClient.getInstance(activity).roleLogin(data, new HashMap<String, String>());
        HeartbeatApi.serverId = data.getServceId();
        HeartbeatApi.AddictionHeartBeat(activity);
    }

    public void roleCreate(Activity activity, QxRoleData data) {
        // Null final argument; the role fields alone describe it.
        ApiClient.getInstance(activity).roleCreate(data, new HashMap<String, String>(), null);
    }

    public void roleLevelUp(Activity activity, QxRoleData data) {
        ApiClient.getInstance(activity).roleLevelUpdate(data, new HashMap<String, String>());
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * Switches the test environment on or off; the choice is kept for later starts.
     */
    public void go2SwitchEnvironment(Activity activity) {
        // Flips the stored flag: a missing value counts as off, so the first call turns it on, and
        // it stores "true" or "false".
        boolean on = !"true".equals(SpUtils.getStringValue(activity, KEY_TEST_ENVIRONMENT));
        SpUtils.setStringValue(activity, KEY_TEST_ENVIRONMENT, String.valueOf(on));
        FLogger.setDebug(on);
        Logger.d("test environment " + (on ? "on" : "off"));
    }

    /**
     * These hooks, and the empty ones below, accept the forwarded events and do nothing with them.
     */
    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * Back from the payment page: asks the server whether the order is paid.
     */
    public void onResume(Activity activity) {
        // Takes and clears the pending order before the request, so each order is queried once,
        // and a resume with nothing pending returns at once.
        final QxOrder order = payingOrder;
        if (order == null) {
            return;
        }
        payingOrder = null;
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", order.getUid());
            params.put("order_id", order.getOrderId());
            // The channel sent is the platform_name from the manifest.
            params.put("channel", platformName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(activity).orderState(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                // Only code 0 means paid; any other code goes to onPayFailed, and the reply's data
                // is not read.
                if (result.code == 0) {
                    listener.onPaySuccess(order);
                } else {
                    listener.onPayFailed(result.code, result.msg);
                }
            }
        });
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Stops the heartbeat when the host activity is destroyed, as logout does.
        HeartbeatApi.onDestroy();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The reply's data as JSON; null when the code is not 0 or the data is not JSON.
     */
    private static JSONObject dataOf(ResultInfo result) {
        // The code is checked first, so a failed reply is never parsed.
        if (result.code != 0) {
            return null;
        }
        try {
            // String.valueOf turns null data into the text "null", which is not a JSON object, so
            // the catch returns null.
            return new JSONObject(String.valueOf(result.data));
        } catch (JSONException e) {
            return null;
        }
    }
}
