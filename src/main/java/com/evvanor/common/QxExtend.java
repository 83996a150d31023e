/*
 * Exposes optional extension functions to the game through one lazily created instance: callers
 * check a code with isFunctionSupported and run it with callFunctionWithParamsCallBack, passing an
 * ExtendCallBack for the outcome. Only the debug-environment switch is wired to SDKManager, and
 * every other code is answered with a failure through the callback.
 */
package com.evvanor.common;

import android.app.Activity;

import com.evvanor.common.service.SDKManager;

public class QxExtend {

    public static QxExtend getInstance() {
        if (qxExtend == null) {
            qxExtend = new QxExtend();
        }
        return qxExtend;
    }

    private static QxExtend qxExtend;

    private QxExtend() {
    }

    /**
     * These are instance fields, but a final int with a constant initializer is still a
     * compile-time constant, so the switch statements below can use them as case labels.
     */
    public final int UNDEFIEND = 0;
    /**
     * 渠道测试环境转化
     */
    public final int SWITCH_PARAMS_DEBUG = 1;
    /**
     * 进入论坛
     */
    public final int ENTER_BBS = 101;
    /**
     * 进入平台
     */
    public final int ENTER_PLATFORM = 102;
    /**
     * 显示悬浮窗工具条
     */
    public final int SHOW_TOOLBAR = 103;
    /**
     * 隐藏悬浮窗工具条
     */
    public final int HIDE_TOOLBAR = 104;
    /**
     * 实名注册
     */
    public final int REAL_NAME_REGISTER = 105;
    /**
     * 防沉迷
     */
    public final int ANTI_ADDICTION_QUERY = 106;
    /**
     * 切换帐号
     */
    public final int SWITCH_ACCOUNT = 107;
    /**
     * 分享
     */
    public final int SHARE = 108;
    /**
     * 自定义功能
     */
    public final int CUSTOM = 109;
    /**
     * 启动页
     */
    public final int SPLASH = 120;


    /**
     * 回调接口
     */
    public interface ExtendCallBack {
        public void onSuccess(Object... obj);

        public void onFailed(Object... obj);
    }


    /**
     * 判断该功能是否被支持
     */
    public boolean isFunctionSupported(int code) {
        // Every code yields false, listed or not, including SWITCH_PARAMS_DEBUG, which the call
        // method below does handle.
        switch (code) {
            case SWITCH_PARAMS_DEBUG:
            case ENTER_BBS:
            case ENTER_PLATFORM:
            case SHOW_TOOLBAR:
            case HIDE_TOOLBAR:
            case REAL_NAME_REGISTER:
            case ANTI_ADDICTION_QUERY:
            case SWITCH_ACCOUNT:
            case SHARE:
            case CUSTOM:
                return false;
            case UNDEFIEND:
            default:
                return false;
        }
    }

    /*
	* 功能调用
	* @param info 所需的一些参数
	* @param callback 返回的数据
	*
	*/
    public void callFunctionWithParamsCallBack(Activity context, int code, ExtendCallBack callback, Object... info) {
        switch (code) {
            case SWITCH_PARAMS_DEBUG:
                // This path never touches callback, so the caller gets neither onSuccess nor
                // onFailed for the switch.
                SDKManager.getInstance().go2SwitchEnvironment(context);
                break;
            default:
                // Every other code reports failure here, the known ones included, so callback must
                // be non-null on this path.
                callback.onFailed("此渠道不支持功能");
                break;
        }
    }

}
