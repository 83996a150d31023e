/*
 * Forms the game-facing facade of the SDK. One shared instance forwards Application setup, init,
 * login, logout, payment, exit views, role reports and Activity lifecycle and result events
 * straight to SDKManager, adding only debug logging of the payloads. Outcomes come back through
 * the QxSDKListener given to init rather than through return values, except for the two exit-view
 * queries. Callers invoke the Application hooks from their own Application and init before login.
 * They also call each on* method from the matching Activity callback, so that the manager sees
 * every lifecycle transition.
 */
package com.evvanor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.futils.Logger;

public class QxSDK {
    private static QxSDK instance;
    /**
     * This field is static but is set from the instance constructor, so it is assigned only when
     * the first getInstance call builds the instance.
     */
    private static SDKManager sdkManager;

    /**
     * 获取实例
     *
     * @return 该类实例
     */
    public synchronized static QxSDK getInstance() {
        if (instance == null) {
            instance = new QxSDK();
        }
        return instance;
    }

    private QxSDK() {
        sdkManager = SDKManager.getInstance();
    }

    /**
     * 在Application的oncreate
     * 方法中调用此方法，用于一些需要在Application
     * OnCreat方法中进行的操作
     */
    public void applicationOnCreate(Application application) {
        sdkManager.applicationOnCreate(application);
    }

    /**
     * 在Application的attachBaseContext
     * 方法中调用此方法，用于一些需要在Application
     * attachBaseContext方法中进行的操作
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        sdkManager.attachBaseContext(application, base);
    }

    /************************************************************
     * 初始化
     *
     * @summary SDK初始化，接入SDK首个调用函数。游戏调用SDK登录接口前，必须保证已经调用过init。
     * @param context    当前Activity上下文环境
     * @param info       初始化需要的参数
     * @param listener 初始化的结果回调
     ************************************************************/

    public void init(final Activity context, final QxInitParams info, final QxSDKListener listener) {
        // From this entry point the fourth argument to SDKManager.init is always null.
        sdkManager.init(context, info, listener, null);
    }

    /************************************************************
     * 登录
     *
     * @param context 当前Activity上下文环境
     * @summary 游戏登录接口
     ************************************************************/

    public void login(Activity context) {
        // There is no return value; the listener interface below declares onLoginSuccess and
        // onLoginFailed for login outcomes.
        sdkManager.login(context);
    }

    /************************************************************
     * 退出
     *
     * @summary 从某个场景退出去，展示登录界面。
     ************************************************************/

    public void logout(final Activity context) {
        Logger.d("---退出账号登陆---");
        // The listener declares onLogout for the logout notification.
        sdkManager.logout(context);
    }

    /**
     * 支付
     *
     * @Summary 游戏购买道具调用SDK的支付接口，唤起第三方支付平台的支付页面。
     * @param context 当前Activity上下文环境
     * @param info    生成订单需要的参数，需填写完整不能缺少
     */

    public void pay(Activity context, QxOrder info) {
        // info.toString() runs before delegation, so a null order throws a NullPointerException
        // here and never reaches the manager.
        Logger.d("QxOrder:" + info.toString());
        sdkManager.pay(context, info);
    }

    /************************************************************
     * 游戏退出界面，展示渠道退出界面。<br/>
     *
     * @param context 上下文
     * @return 如果渠道支持展示渠道的退出界面，则返回true， 若不支持(如官方)，则返回false，
     * 返回false时需要游戏自己处理退出逻辑。
     ************************************************************/

    public boolean showExitView(Activity context) {
        return sdkManager.showExitView(context);
    }

    /********************************************************
     * 判断渠道是否支持退出界面，true(库内退出界面) false(调库外或直接退出)
     * @return 如果渠道支持展示渠道的退出界面，则返回true，
     * 若不支持(如官方)，则返回false，返回false时需要游戏自己处理退出逻辑。
     *******************************************************/
    public boolean hasExitView() {
        return sdkManager.hasExitView();
    }

    /**
     * 角色登录
     *
     * @param context 上下文
     * @param info    角色信息
     */
    public void roleLogin(Activity context, QxRoleData info) {
        // Role login is reported through SDKManager.submitGameData, not a login-named method. As
        // with the other role calls, a null info throws while being logged.
        Logger.d("角色登录:" + info.toString());
        sdkManager.submitGameData(context, info);
    }

    /**
     * 角色创建
     *
     * @param context 上下文
     * @param info    角色信息
     */
    public void roleCreate(Activity context, QxRoleData info) {
        Logger.d("角色创建:" + info.toString());
        sdkManager.roleCreate(context, info);
    }

    /**
     * 角色升级
     *
     * @param context 上下文
     * @param info    角色信息
     */
    public void roleLevelUp(Activity context, QxRoleData info) {
        Logger.d("角色升级:" + info.toString());
        sdkManager.roleLevelUp(context, info);
    }

    /**
     * The lifecycle forwards below carry no logic of their own. If the host skips one, the manager
     * never sees that transition.
     */
    public void onRestart(Activity context) {
        sdkManager.onRestart(context);
    }

    public void onStart(Activity context) {
        sdkManager.onStart(context);
    }

    public void onPause(Activity context) {
        sdkManager.onPause(context);
    }

    public void onResume(Activity context) {
        sdkManager.onResume(context);
    }

    public void onStop(Activity context) {
        sdkManager.onStop(context);
    }

    public void onDestroy(Activity context) {
        sdkManager.onDestroy(context);
    }

    /**
     * Only the Intent is forwarded, so the manager receives no Activity for this event.
     */
    public void onNewIntent(Intent intent) {
        sdkManager.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkManager.onConfigurationChanged(newConfig);
    }


    /*************************************************
     * 下面这些是SDK的回调函数
     ************************************************/
    public interface QxSDKListener {
        /**
         * 初始化成功会回调
         */
        void onInitSuccess();

        /**
         * SDK初始化失败回调
         *
         */
        void onInitFailed(int errorCode, String msg);

        /**
         * 登录成功回调
         *
         */
        void onLoginSuccess(QxUser info);

        /**
         * 登录失败回调
         */
        void onLoginFailed(int errorCode, String msg);

        /**
         * 支付成功回调
         */
        void onPaySuccess(QxOrder info);

        /**
         * 支付失败回调
         */
        void onPayFailed(int errorCode, String msg);

        /*************************************************
         * 退出回调
         ************************************************/
        void onExitSuccess();

        /************************************************
         * 登出回调
         ***********************************************/
        void onLogout();


    }

}
