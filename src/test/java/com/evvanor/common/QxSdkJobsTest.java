/*
 * Each test uses the SDK as a game would, then checks both the callbacks recorded in Events and
 * what the stub server stored. The helpers build a fixed role r1 on server s1 and an order of a
 * chosen amount, so server-side keys such as userId/r1 are predictable. Waits follow the base
 * class: a synchronous result is asserted at once, and a background result is polled for with
 * waitFor.
 */
package com.evvanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.evvanor.SdkTestBase;
import com.evvanor.common.api.config.Constants;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.utils.SpUtils;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.futils.FLogger;
import com.evvanor.utils.httpdns.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs a game starts through QxSDK and QxExtend, against the stand-in SDK server.
 */
public class QxSdkJobsTest extends SdkTestBase {

    private static QxRoleData role(String level) {
        QxRoleData role = new QxRoleData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        role.setServceId("s1");
        role.setServceName("Server1");
        return role;
    }

    private static QxOrder order(int amount) {
        QxOrder order = new QxOrder();
        order.setCpOrderId("cp-1");
        order.setServerId("s1");
        order.setServerName("Server1");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        // The tests use amounts of 6 and 12, and read them back as "6" on the pay page and as 12
        // on the server.
        order.setAmount(amount);
        order.setProductName("60 gems");
        return order;
    }

    @Test
    public void applicationOnCreateClearsThePersistedChannelId() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored channel id of 200 must not survive applicationOnCreate.
        SpUtils.setStringValue(app, "key_channelid", "200");

        QxSDK.getInstance().applicationOnCreate(app);

        assertEquals("", SpUtils.getStringValue(app, "key_channelid"));
        // Once the stored value is gone, getRealFromId answers "100".
        assertEquals("100", ReadFromIdApi.getRealFromId(app));
    }

    @Test
    public void initReportsActivationOnceAndTakesTheGameSettings() throws Exception {
        // Mounted storage and the write permission let init save the activation flag to the file
        // that SpUtils.getInFileValue reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        init();
        // Activation is reported in the background, so the test waits for the stored activate flag
        // before calling init a second time.
        waitFor(() -> SpUtils.getStringValue(activity, "activate").equals("true"));
        // The second init must call back again but must not report a second activation.
        init();

        assertEquals("[onInitSuccess, onInitSuccess]", events.list.toString());
        String utma = DeviceUtils.getUtma(activity);
        // Activations are counted by the device's utma suffix, so this checks that exactly one
        // report came from this device.
        assertEquals(1, server.activations.stream().filter(device -> device.endsWith(utma)).count());
        // The file holds a JSON object keyed by package name, and this test expects
        // com.evvanor.demo1 to be true.
        assertTrue(new JSONObject(SpUtils.getInFileValue()).getBoolean("com.evvanor.demo1"));
        // This follows from the seeded open_heartbeat value of 1.
        assertTrue(HeartbeatApi.openHeartbeat);
    }

    @Test
    public void initFailsWithTheServerCode() throws Exception {
        // With no games known, the server's code and message reach onInitFailed unchanged.
        server.games.clear();

        init();

        assertEquals("[onInitFailed 1 unknown game 1001]", events.list.toString());
    }

    @Test
    public void loginFindsThePlayerByDevice() throws Exception {
        initAndLogin();
        String userId = QxUser.getInstance().userId;
        // A second login from the same device must find the same user rather than create a new
        // one.
        nextEvent(() -> QxSDK.getInstance().login(activity));

        assertEquals("[onInitSuccess, onLoginSuccess " + userId + ", onLoginSuccess " + userId + "]", events.list.toString());
        assertEquals(1, server.users.size());
        assertEquals(server.users.get(userId).getString("guid"), QxUser.getInstance().guid);
        // timestamp must be filled in, because the heartbeat later sends it as login_time.
        assertFalse(QxUser.getInstance().timestamp.isEmpty());
    }

    @Test
    public void loginFailsWithTheServerCode() throws Exception {
        init();
        // Clearing the games after init makes only the login request fail.
        server.games.clear();
        nextEvent(() -> QxSDK.getInstance().login(activity));

        assertEquals("onLoginFailed 1 unknown game 1001", events.last("onLogin"));
        // A failed login leaves the user id empty.
        assertEquals("", QxUser.getInstance().userId);
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        initAndLogin();

        // There is no wait before the assertions, so logout must clear the user and call back
        // synchronously.
        QxSDK.getInstance().logout(activity);

        assertEquals("", QxUser.getInstance().userId);
        assertEquals("onLogout", events.list.get(events.list.size() - 1));
    }

    @Test
    public void roleReportsReachTheServerWithTheChannelReports() throws Exception {
        initAndLogin();
        String userId = QxUser.getInstance().userId;
        // The stub server keys stored roles by user id and role id.
        String roleKey = userId + "/r1";

        QxSDK.getInstance().roleCreate(activity, role("1"));
        QxSDK.getInstance().roleLogin(activity, role("1"));
        QxSDK.getInstance().roleLevelUp(activity, role("2"));
        // The three calls may arrive in any order. The test waits until the stored role has five
        // keys and the user has three channel reports.
        waitFor(() -> server.roles.containsKey(roleKey) && server.roles.get(roleKey).length() == 5
                && channelReportsOf(userId).size() == 3);

        JSONObject stored = server.roles.get(roleKey);
        assertEquals("1", stored.getString("create"));
        assertEquals("1", stored.getString("login"));
        // level holds the most recent report, which is 2 from roleLevelUp.
        assertEquals("2", stored.getString("level"));
        assertEquals("Hero", stored.getString("role_name"));
        assertTrue(channelReportsOf(userId).containsAll(List.of("create", "login", "level")));
    }

    private List<String> channelReportsOf(String userId) {
        List<String> types = new ArrayList<>();
        // The loop iterates a copy, so reports the server adds meanwhile cannot disturb it.
        for (JSONObject report : new ArrayList<>(server.extendReports)) {
            if (report.optString("user_id").equals(userId)) {
                types.add(report.optString("type"));
            }
        }
        return types;
    }

    @Test
    public void roleLoginStartsTheHeartbeat() throws Exception {
        initAndLogin();

        QxSDK.getInstance().roleLogin(activity, role("1"));
        // Exactly one beat is expected after roleLogin.
        waitFor(() -> server.heartbeats.size() == 1);

        JSONObject beat = server.heartbeats.get(0);
        assertEquals(QxUser.getInstance().userId, beat.getString("user_id"));
        assertEquals("s1", beat.getString("server_id"));
        // login_time equals the timestamp from login, which ties the beat to that session.
        assertEquals(QxUser.getInstance().timestamp, beat.getString("login_time"));
    }

    @Test
    public void payOpensThePageAndReportsTheOrderStateOnReturn() throws Exception {
        init();
        // Paying before login fails at once with code -1, without opening a page.
        nextEvent(() -> QxSDK.getInstance().pay(activity, order(6)));
        assertEquals("onPayFailed -1 请先登录", events.last("onPay"));
        nextEvent(() -> QxSDK.getInstance().login(activity));

        // After login, pay opens a page with ACTION_VIEW instead of calling back.
        QxSDK.getInstance().pay(activity, order(6));
        Intent page = openedPage();
        // Fetching the page URL shows the order as product name, amount and "unpaid".
        assertTrue(HttpUtil.httpGetStr(page.getDataString()).contains("60 gems, 6, unpaid"));
        // Returning to the game runs the order check, and an order that is still unpaid gives code
        // 5.
        nextEvent(() -> QxSDK.getInstance().onResume(activity));
        assertEquals("onPayFailed 5 order not paid", events.last("onPay"));

        QxOrder second = order(12);
        QxSDK.getInstance().pay(activity, second);
        openedPage();
        // Calling this URL with the second order's id makes the server answer "success" and mark
        // that order paid.
        assertEquals("success", HttpUtil.httpGetStr(Constants.BASIC_URL_TX_YAOWANQQ_H5_PAY + "&order_id=" + second.getOrderId()));
        // This time onResume finds the order paid and calls onPaySuccess with it.
        nextEvent(() -> QxSDK.getInstance().onResume(activity));

        assertEquals("onPaySuccess " + second.getOrderId(), events.last("onPay"));
        // The paid order carries the logged-in user's id as its uid.
        assertEquals(QxUser.getInstance().userId, events.paidOrder.getUid());
        assertEquals(12, server.orders.get(second.getOrderId()).getInt("amount"));
    }

    @Test
    public void thereIsNoChannelExitView() {
        // Both calls answer false, meaning there is no SDK exit view to show.
        assertFalse(QxSDK.getInstance().showExitView(activity));
        assertFalse(QxSDK.getInstance().hasExitView());
    }

    @Test
    public void switchParamsDebugTogglesDebugOutputAndKeepsIt() {
        QxExtend extend = QxExtend.getInstance();
        // The first call turns debug output on.
        extend.callFunctionWithParamsCallBack(activity, extend.SWITCH_PARAMS_DEBUG, null);
        FLogger.d("while on");
        // This clears only the in-memory flag, as a freshly started process would have it.
        FLogger.setDebug(false);
        // attachBaseContext must restore debug output from the stored setting, so "after a new
        // start" is logged.
        QxSDK.getInstance().applicationAttachBaseContext(RuntimeEnvironment.getApplication(), activity);
        FLogger.d("after a new start");
        // The second call turns debug output off and stores "false" under test_environment.
        extend.callFunctionWithParamsCallBack(activity, extend.SWITCH_PARAMS_DEBUG, null);
        FLogger.d("while off");

        List<String> debugLines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only DEBUG entries count, because ShadowLog keeps entries of every level.
            if (item.type == Log.DEBUG) {
                debugLines.add(item.msg);
            }
        }
        assertTrue(debugLines.containsAll(List.of("while on", "after a new start")));
        assertFalse(debugLines.contains("while off"));
        assertEquals("false", SpUtils.getStringValue(activity, "test_environment"));
    }

    @Test
    public void unsupportedExtendFunctionFails() {
        List<Object> failures = new ArrayList<>();
        QxExtend extend = QxExtend.getInstance();
        // SHARE is not supported, so only onFailed runs, with a fixed message as its first
        // argument.
        extend.callFunctionWithParamsCallBack(activity, extend.SHARE, new QxExtend.ExtendCallBack() {
            @Override
            public void onSuccess(Object... obj) {
            }

            @Override
            public void onFailed(Object... obj) {
                failures.add(obj[0]);
            }
        });

        assertEquals(List.of("此渠道不支持功能"), failures);
    }
}
