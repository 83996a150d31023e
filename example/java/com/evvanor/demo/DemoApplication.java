/*
 * An Application subclass that passes its two earliest hooks to the SDK: attachBaseContext, which
 * runs before any activity exists, and then onCreate.
 */
package com.evvanor.demo;

import android.app.Application;
import android.content.Context;

import com.evvanor.common.QxSDK;

/**
 * The demo game's Application: hands its context to the SDK.
 */
public class DemoApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, once the base context is attached, so the SDK can already read its
        // preferences through base.
        QxSDK.getInstance().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QxSDK.getInstance().applicationOnCreate(this);
    }
}
