/*
 * A sample host activity that drives the SDK from start to end, each step starting from the
 * callback of the step before it. onCreate calls init, onInitSuccess starts login, and
 * onLoginSuccess runs play, which sends the role reports and then a purchase. Every callback goes
 * through report, which keeps its text in the public callbacks list in arrival order and prints
 * it. The other lifecycle overrides call the superclass first and then pass the same event to the
 * QxSDK singleton, so the SDK sees each stage of the activity's life.
 */
package com.evvanor.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo game: init, then login, then the role reports and a purchase. Prints each SDK callback.
 */
public class DemoActivity extends Activity {
    /** The callbacks received, as printed. */
    public final List<String> callbacks = new ArrayList<>();

    /**
     * Appends before printing, so callbacks always holds every line that was printed, in order;
     * the list is never cleared and grows for as long as the activity lives.
     */
    private void report(String callback) {
        callbacks.add(callback);
        System.out.println("[demo] " + callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is an anonymous inner class, so it holds a reference to this activity; the
        // empty QxInitParams carries nothing, since configuration comes from the manifest.
        QxSDK.getInstance().init(this, new QxInitParams(), new QxSDK.QxSDKListener() {
            @Override
            public void onInitSuccess() {
                report("onInitSuccess");
                // Login is started only from inside the init success callback, which is what keeps
                // it after a finished init; an init failure reports and goes no further.
                QxSDK.getInstance().login(DemoActivity.this);
            }

            @Override
            public void onInitFailed(int errorCode, String msg) {
                report("onInitFailed " + errorCode + " " + msg);
            }

            @Override
            public void onLoginSuccess(QxUser info) {
                // Only userId is printed; guid and timestamp are left out of the line.
                report("onLoginSuccess user " + info.userId);
                // Runs only after login succeeds, so the role reports and the order are sent for a
                // logged-in user.
                play();
            }

            @Override
            public void onLoginFailed(int errorCode, String msg) {
                report("onLoginFailed " + errorCode + " " + msg);
            }

            @Override
            public void onPaySuccess(QxOrder info) {
                // Prints the order through QxOrder.toString, so every field appears, including any
                // that are still null.
                report("onPaySuccess " + info);
            }

            @Override
            public void onPayFailed(int errorCode, String msg) {
                report("onPayFailed " + errorCode + " " + msg);
            }

            @Override
            public void onExitSuccess() {
                report("onExitSuccess");
            }

            @Override
            public void onLogout() {
                report("onLogout");
            }
        });
    }

    private void play() {
        // One role object serves all three reports: roleCreate and roleLogin see level "1", and
        // the level is changed to "2" only after them, just before the level-up report.
        QxRoleData role = new QxRoleData();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        role.setServceId("s1");
        role.setServceName("Server1");
        role.setUserMoney("0");
        QxSDK.getInstance().roleCreate(this, role);
        QxSDK.getInstance().roleLogin(this, role);
        role.setRoleLevel("2");
        QxSDK.getInstance().roleLevelUp(this, role);

        // The order repeats the role's server and role fields and uses level "2", matching the
        // role after its level-up; amount is an int, 6 here.
        QxOrder order = new QxOrder();
        order.setCpOrderId("cp-1");
        order.setServerId("s1");
        order.setServerName("Server1");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setRoleLevel("2");
        order.setAmount(6);
        order.setProductName("60 gems");
        order.setCallBackInfo("demo");
        // The notify URL points at the loopback address, so it reaches only a server on the same
        // machine that handles it.
        order.setCallbackURL("http://127.0.0.1/game/notify");
        QxSDK.getInstance().pay(this, order);
    }

    /**
     * Each override from here on calls super first and then passes the same event on to the SDK.
     */
    @Override
    protected void onStart() {
        super.onStart();
        QxSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QxSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QxSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QxSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QxSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QxSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // From here on, only the event data is passed on, without the activity.
        QxSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QxSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QxSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QxSDK.getInstance().onConfigurationChanged(newConfig);
    }
}
