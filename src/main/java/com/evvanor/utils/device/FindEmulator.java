/*
 * Decides from the android.os.Build strings alone whether the device looks like an emulator,
 * without reading sensors, files or properties.
 */
package com.evvanor.utils.device;

import android.os.Build;

public class FindEmulator {

    /**
     * True when the build fields name an emulator image.
     */
    public static boolean emulatorDetectUtilCheck() {
        // Any single match returns true. The prefix, substring and exact tests are case-sensitive,
        // so a fingerprint starting with "Generic" would not match the first test.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
