/*
 * Sends a periodic heartbeat request for the logged-in user. AddictionHeartBeat builds a parameter
 * map from QxUser and the static serverId and realPi, keeps it with the activity, and uploads it
 * at once through uploadApi. When a response's data holds a nonzero "interval", startHeartBeat
 * schedules a single timer task that many minutes later, and that task posts to mHandler so the
 * saved map is uploaded again. Each response can therefore schedule the next upload, until
 * onDestroy cancels the timer. openHeartbeat, the user id and serverId must be set first, or
 * nothing is sent.
 */
package com.evvanor.common.service.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.HttpsRequest;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.utils.futils.FLogger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatApi {
    private static Timer timer;
    private static Activity mActivity;
    private static HashMap<String, String> mDataMap;
    public static String realPi = "";
    public static String serverId = "";
    public static boolean openHeartbeat;


    /**
     * Built with no Looper argument, so it runs uploads on the looper of the thread that
     * initializes this class rather than on the Timer thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uploadApi(mActivity, mDataMap);
        }
    };

    public static void AddictionHeartBeat(Activity activity){
        if(openHeartbeat){
            if(!TextUtils.isEmpty(QxUser.getInstance().userId)&&!TextUtils.isEmpty(serverId)){
                HashMap<String,String> dataMap = new HashMap<>();
                dataMap.put("user_id", QxUser.getInstance().userId);
                dataMap.put("guid", QxUser.getInstance().guid);
                dataMap.put("server_id", serverId );
                // real_pi is sent only when it has been set; the other keys are always present.
                if(!TextUtils.isEmpty(realPi)){
                    dataMap.put("real_pi", realPi);
                }
                dataMap.put("login_time", QxUser.getInstance().timestamp);
                mDataMap  =dataMap;
                mActivity = activity;

                uploadApi(activity,dataMap);
            }
        }
    }

    private static void startHeartBeat(int interval){
        if (timer == null){
            timer = new Timer();
        }
        // The task runs once, not repeatedly; the heartbeat continues only because each upload's
        // response schedules the next one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FLogger.d("正在上传心跳");
                mHandler.sendEmptyMessage(1000);
            }
        },interval*60*1000);
    }

    private static void uploadApi(Activity activity, HashMap<String, String> dataMap) {
        ApiClient.getInstance(activity).httpAddictionLoginOut(dataMap, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if(TextUtils.isEmpty(resultInfo.data)){
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int interval = jsonObject.optInt("interval");
                    // optInt returns 0 for a missing or non-numeric "interval", so such a response
                    // ends the heartbeat chain.
                    if(interval != 0){
                        startHeartBeat(interval);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onDestroy(){
        if(timer != null){
            timer.cancel();
            // A cancelled Timer rejects new tasks, so the field is cleared to let the next
            // startHeartBeat create a fresh one.
            timer = null;
        }
    }
}
