/*
 * Checks whether the host app holds one runtime permission.
 */
package com.evvanor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // True only when the permission is granted right now.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
