/*
 * A Robolectric base for SDK tests. Before each test it starts and clears the stub server, seeds
 * game 1001 and builds a resumed Activity; after each test it ends the heartbeat and nulls the
 * SDK's static singletons by reflection. Tests drive the SDK through init, initAndLogin and
 * nextEvent, which call into the SDK and then pump the main looper until a new callback lands in
 * Events. Replies come over real HTTP from other threads, so every wait polls against a ten-second
 * deadline instead of idling the looper once.
 */
package com.evvanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.common.service.initactive.impl.InitActiveSdkManager;
import com.evvanor.common.service.pay.order.OrderCircularImpl;
import com.evvanor.stub.StubSdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test as a fresh start of the demo game (its manifest, its Application) against the
 * stand-in SDK server, which knows the demo game 1001.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected StubSdkServer server;
    protected Activity activity;
    protected final Events events = new Events();

    @Before
    public void startServer() throws Exception {
        server = StubSdkServer.start();
        // Clearing before seeding makes every test start from the same server data.
        server.clear();
        // The heartbeat test reads back open_heartbeat, and the update-check test reads back
        // latest_version 1.2 and its download URL.
        server.games.put("1001", new JSONObject().put("open_heartbeat", 1).put("latest_version", "1.2")
                .put("download_url", server.baseUrl + "demo-1.2.apk"));
        // setup() takes the Activity through create, start and resume before any SDK call gets it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The SDK's singletons live as long as the process; each test is a new process start.
     */
    @After
    public void endProcess() throws Exception {
        // HeartbeatApi is not in the reflection list below, so it is ended through its own call.
        HeartbeatApi.onDestroy();
        Class<?>[] classes = {QxSDK.class, SDKManager.class, QxUser.class, ApiClient.class,
                InitActiveSdkManager.class, OrderCircularImpl.class};
        // These names match the classes array by index. Each one is the static field that holds
        // that class's shared object, so renaming any of those fields makes every test fail here
        // with NoSuchFieldException.
        String[] fields = {"instance", "instance", "instance", "appClient", "initSdkManager", "orderCircular"};
        for (int i = 0; i < classes.length; i++) {
            Field field = classes[i].getDeclaredField(fields[i]);
            field.setAccessible(true);
            // A null receiver is how Field.set writes a static field; setAccessible lets it reach
            // private ones.
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until the condition holds; replies arrive over real HTTP.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten-second deadline counts from the first call. Each pass runs the queued
        // main-thread work, checks the condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline passes without the condition holding, the test fails with "timed
            // out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the next SDK callback.
     */
    protected void nextEvent(Runnable call) throws InterruptedException {
        // The size is taken before the call, so a callback that the SDK delivers synchronously
        // inside call also counts.
        int before = events.list.size();
        call.run();
        waitFor(() -> events.list.size() > before);
    }

    protected void init() throws InterruptedException {
        // A default QxInitParams is used, and events receives every callback.
        nextEvent(() -> QxSDK.getInstance().init(activity, new QxInitParams(), events));
    }

    protected void initAndLogin() throws InterruptedException {
        init();
        // login is issued only after init's callback has arrived.
        nextEvent(() -> QxSDK.getInstance().login(activity));
    }

    /**
     * The page the SDK opened with ACTION_VIEW.
     */
    protected Intent openedPage() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda store the Intent it finds. getNextStartedActivity
        // also removes that Intent, so each page is returned only once.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(Intent.ACTION_VIEW.equals(intent[0].getAction()));
        return intent[0];
    }

    /**
     * The SDK callbacks a game gets, each as its name followed by what it carries.
     */
    protected static class Events implements QxSDK.QxSDKListener {
        /**
         * Each entry is the callback name, then a space and its values, e.g. "onLoginFailed 1
         * msg". Tests compare the whole list or look entries up by prefix.
         */
        public final List<String> list = new ArrayList<>();
        public QxOrder paidOrder;

        public boolean has(String name) {
            return last(name) != null;
        }

        /**
         * Returns the newest entry with that prefix, or null. Because matching is by prefix,
         * "onLogin" finds both success and failure entries.
         */
        public String last(String name) {
            String found = null;
            for (String event : list) {
                if (event.startsWith(name)) {
                    found = event;
                }
            }
            return found;
        }

        @Override
        public void onInitSuccess() {
            list.add("onInitSuccess");
        }

        @Override
        public void onInitFailed(int errorCode, String msg) {
            list.add("onInitFailed " + errorCode + " " + msg);
        }

        @Override
        public void onLoginSuccess(QxUser info) {
            list.add("onLoginSuccess " + info.userId);
        }

        @Override
        public void onLoginFailed(int errorCode, String msg) {
            list.add("onLoginFailed " + errorCode + " " + msg);
        }

        @Override
        public void onPaySuccess(QxOrder info) {
            // The order object is kept so tests can read its fields, such as the uid of the paid
            // order.
            paidOrder = info;
            list.add("onPaySuccess " + info.getOrderId());
        }

        @Override
        public void onPayFailed(int errorCode, String msg) {
            list.add("onPayFailed " + errorCode + " " + msg);
        }

        @Override
        public void onExitSuccess() {
            list.add("onExitSuccess");
        }

        @Override
        public void onLogout() {
            list.add("onLogout");
        }
    }
}
