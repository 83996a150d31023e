/*
 * A switchable debug log. setDebug flips one static flag that every call checks, and d and i write
 * under Logger's tag unless another tag is given.
 */
package com.evvanor.utils.futils;

import android.util.Log;

/**
 * Debug output, written only while the SDK's test environment is on.
 */
public class FLogger {
    /**
     * Starts false in every process and stays false until setDebug is called. It is not
     * synchronized.
     */
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        d(Logger.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(Logger.TAG, msg);
        }
    }
}
