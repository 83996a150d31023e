/*
 * Clears the persisted channel id by storing an empty string under "key_channelid"; no receiver is
 * registered here.
 */
package com.evvanor.common.service.installreceiver.api;

import android.content.Context;

import com.evvanor.utils.SpUtils;

public class InstallAppReceiver {

    public static void  registerInstallAppBroadcastReceiver(Context activity){
        //去除持久化渠道包信息
        SpUtils.setStringValue(activity,"key_channelid", "");
    }
}
