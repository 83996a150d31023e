/*
 * Collects the device and network fields that the SDK attaches to requests, each read from Build,
 * a system service or settings. Each reader guards its own failure with a permission check first,
 * a caught SecurityException, or a null check on the service or the value. getUtma is the only
 * reader that writes state: it makes a random id the first time and keeps it in preferences.
 */
package com.evvanor.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evvanor.utils.PermissionUtil;
import com.evvanor.utils.SpUtils;

import java.io.File;
import java.util.UUID;

/**
 * Device fields sent with each request, read from Android's own APIs. A field is "" where Android
 * has no value or the app lacks the permission for it.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceUtils {

    public static String getPhoneType() {
        // Model and device names come from Build and need no permission.
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getSerial() {
        // Read without any permission; on newer Android versions this field is "unknown".
        return Build.SERIAL;
    }

    /**
     * True when an su binary stands in one of the usual system folders.
     */
    public static boolean isRoot() {
        // Only checks that a file named su exists in these five folders; nothing is run.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getSerialNumber() {
        try {
            // Build.getSerial throws SecurityException when the permission it needs is missing,
            // and that case gives "".
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        // Without ACCESS_WIFI_STATE the method returns "" before touching the service.
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width first, then height, in current orientation pixels, e.g. 1080*2340 for a portrait
        // screen.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"), "" when offline.
     */
    public static String getNet(Context context) {
        NetworkInfo info = NetWorkUtil.getActiveNetworkInfo(context);
        // getActiveNetworkInfo gives null when there is no active network.
        return info == null ? "" : info.getTypeName();
    }

    public static String getOper(Context context) {
        TelephonyManager telephony = telephony(context);
        // The operator name can itself be "", e.g. on a device with no SIM card.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /**
     * The last known network location as "latitude,longitude".
     */
    public static String getLocation(Context context) {
        // Only coarse location is checked, and only the network provider's cached fix is read. No
        // new fix is requested, so a device that never had one gives "".
        if (!PermissionUtil.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Joined with a comma, e.g. "31.2,121.5".
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    public static String getImeiFirstCode(Context context) {
        try {
            TelephonyManager telephony = telephony(context);
            // A missing permission throws SecurityException, which is caught below; a null IMEI
            // becomes "".
            String imei = telephony == null ? null : telephony.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephony = telephony(context);
            // The same guard as for the IMEI: a missing permission or a null subscriber id gives
            // "".
            String imsi = telephony == null ? null : telephony.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * OAID comes from vendor services outside Android; there is none to read here.
     */
    public static String getOaidCode(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        // Read from system settings with no permission check; null becomes "".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * An id the SDK makes once for this installation and keeps in its preferences.
     */
    public static String getUtma(Context context) {
        String utma = SpUtils.getStringValue(context, "utma");
        if (TextUtils.isEmpty(utma)) {
            // A random UUID with its hyphens removed, which leaves 32 hex characters; it stays
            // until the app's data is cleared.
            utma = UUID.randomUUID().toString().replace("-", "");
            SpUtils.setStringValue(context, "utma", utma);
        }
        return utma;
    }

    public static String getLanguage(Context context) {
        // The language code of the first configured locale, e.g. "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static TelephonyManager telephony(Context context) {
        // Can return null, which is why every caller checks for it.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
