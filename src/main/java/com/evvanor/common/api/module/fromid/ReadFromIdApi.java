/*
 * Gives the channel id: the copy saved in preferences if one exists, otherwise the manifest's
 * from_id, which is saved for the next call.
 */
package com.evvanor.common.api.module.fromid;

import android.content.Context;
import android.text.TextUtils;

import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.SpUtils;

public class ReadFromIdApi {

    /**
     * The persisted channel id ("key_channelid"); when it is empty, the manifest's from id, which
     * is then persisted. InstallAppReceiver clears it so that a newly installed package is read again.
     */
    public static String getRealFromId(Context context) {
        String fromId = SpUtils.getStringValue(context, "key_channelid");
        // An empty value covers both "never stored" and "cleared". The manifest value is stored
        // even when it is the text "null" for a missing key, and later calls then keep returning
        // it.
        if (TextUtils.isEmpty(fromId)) {
            fromId = ManifestUtil.getConfigFromId(context);
            SpUtils.setStringValue(context, "key_channelid", fromId);
        }
        return fromId;
    }
}
