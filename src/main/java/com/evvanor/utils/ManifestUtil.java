/*
 * Reads the host app's own package data from PackageManager: label, package name, version name and
 * meta-data values, all as strings.
 */
package com.evvanor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's manifest: its label, package, version name and meta-data.
 */
public class ManifestUtil {

    public static String getAppName(Context context) {
        // The label as the user sees it, which may be resolved from a string resource.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getGameName(Context context) {
        return getAppName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getGameVersion(Context context) {
        try {
            // "" when the app's own package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A meta-data value as text; the text "null" when the key is missing.
     */
    public static String getMetaMsg(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf turns an absent key or missing meta-data into "null", and a
            // non-string value into its text; an integer 123 gives "123".
            return String.valueOf(metaData == null ? null : metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // The same "null" text as for a missing key, so callers handle both cases one way.
            return "null";
        }
    }

    public static String getCheckClient(Context context, String key) {
        return getMetaMsg(context, key);
    }

    public static String getConfigFromId(Context context) {
        return getMetaMsg(context, "from_id");
    }
}
