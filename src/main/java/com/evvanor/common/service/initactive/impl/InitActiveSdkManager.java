/*
 * Reports SDK activation once per install. sdkActive checks the "activate" preference and, unless
 * it is "true", runs sdkActiveReport on the network thread pool. The report's callback sets that
 * preference and records the activation in a JSON object kept by SpUtils as a file value, under a
 * key made of the package name plus the channel id. getInstance captures the activity and that key
 * only on its first call, and later arguments are ignored. saveInJson writes only when external
 * storage is mounted and write permission is held.
 */
package com.evvanor.common.service.initactive.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.HttpsRequest;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.utils.PermissionUtil;
import com.evvanor.utils.SpUtils;
import com.evvanor.utils.futils.Logger;
import com.evvanor.utils.threadpool.NetWorkThreadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActiveSdkManager {
    private static InitActiveSdkManager initSdkManager = null;
    private static Activity activity;
    static String activeRule;

    public static InitActiveSdkManager getInstance(Activity mActivity){
        if(initSdkManager == null){
            initSdkManager = new InitActiveSdkManager();
            activity = mActivity;
            // activeRule is the JSON key for this package and channel, for example package "a.b"
            // with channel "7" gives "a.b7".
            activeRule = activity.getPackageName()+ CommonSdkClientConfigInfo.getInstance().getChannelId();
        }
        return initSdkManager;
    }

    public void sdkActive(){
        // Any stored value other than "true" triggers a report.
        if(!SpUtils.getStringValue(activity,"activate").equals("true")){
            sdkActiveReport(activity);
        }
    }

    private void sdkActiveReport(final Activity activity) {
        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                ApiClient.getInstance(activity).sdkActive(new HttpsRequest.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        Logger.d("sdk act");
                        SpUtils.setStringValue(activity,"activate","true");
                        saveInJson(true,activity);

                    }
                });




            }
        });

    }

    private void saveInJson(boolean isAct,Context context){
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (!PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // With no file value yet, a new object holding only this key is saved, for example
        // {"a.b7":true}.
        if(TextUtils.isEmpty( SpUtils.getInFileValue())){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(activeRule,isAct);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SpUtils.saveInFileValue(jsonObject.toString(),context);
        }else{

            try {
                JSONObject inFileJson = new JSONObject(SpUtils.getInFileValue());
                // An existing key is left untouched, so the first recorded value wins and the file
                // is rewritten only when a key is added.
                if(!inFileJson.has(activeRule)){
                    inFileJson.put(activeRule,isAct);
                    SpUtils.saveInFileValue(inFileJson.toString(),context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

}
