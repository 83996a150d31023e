/*
 * Reads the game type from the host app's manifest through a process-wide instance that holds no
 * state.
 */
package com.evvanor.common.model;

import android.content.Context;

import com.evvanor.utils.ManifestUtil;

public class ConfigManager {
    private static ConfigManager instance;

    /**
     * Lazy singleton, synchronized against two threads creating two instances; the instance
     * carries no fields.
     */
    public synchronized static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The game type from the manifest ("weiduan" for a micro client), the text "null" when unset.
     */
    public String getGameTypeStr(Context context) {
        // Goes through getMetaMsg, so an integer meta-data value comes back as its digits.
        return ManifestUtil.getCheckClient(context, "GOWAN_CLIENTTYPE");
    }
}
