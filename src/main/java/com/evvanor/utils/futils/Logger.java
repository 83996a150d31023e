/*
 * Unconditional debug-level logging to android.util.Log. Its tag is shared with FLogger.
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * The SDK's log, always written.
 */
public class Logger {
    static final String TAG = "evvanor_sdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
