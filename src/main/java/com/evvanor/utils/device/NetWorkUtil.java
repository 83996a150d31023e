/*
 * Reports whether the system's active network is connected. A missing ConnectivityManager or a
 * missing active network both count as offline.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null here, and isNetworkConnected reads that as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
