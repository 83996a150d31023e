/*
 * Sends an order notice for a channel and retries it on failure. sendOrderHttps stores the channel
 * id and data map in the singleton and posts the notice. A nonzero result code schedules a handler
 * message 3 seconds later, whose handleMessage resends the stored notice through
 * resultInfoCallBack and increments count. A pending retry sends whichever channel id and map were
 * stored last. deleteOrder separately removes an order by its "order_id" from an encoded JSON
 * array kept in the "commonsdk" preferences.
 */
package com.evvanor.common.service.pay.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.api.HttpsRequest;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.utils.DataEnCoderUtil;
import com.evvanor.utils.futils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCircularImpl{
    private static OrderCircularImpl orderCircular;
    private  Context mContext;
    /**
     * Retry counter shared by all orders; it is reset only by a successful retry.
     */
    private  int count = 0;
    private String mChannelId;
    private  HashMap<String, String> mDataMap;

    private  boolean isSuccess = false;
    /**
     * The singleton keeps the context from the first getInstance call, and later contexts are
     * ignored.
     */
    private OrderCircularImpl(Context context){
        mContext = context;
    }

    public static OrderCircularImpl getInstance(Context context){
        if(orderCircular == null){
            orderCircular = new OrderCircularImpl(context);
        }

        return orderCircular;
    }


    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ApiClient.getInstance(mContext).orderNotice(mChannelId, mDataMap,resultInfoCallBack);
            count++;
        }
    };
    HttpsRequest.ResultInfoCallBack resultInfoCallBack = new HttpsRequest.ResultInfoCallBack() {
        @Override
        public void onFinish(ResultInfo resultInfo) {
            // On code 0 the counter resets. Otherwise a retry is scheduled while count is below 5,
            // so after the first failure, retries run with count 1 to 5 and the fifth failed retry
            // stops the chain.
            if (resultInfo.code == 0) {
                count = 0;
            }else {
                if (count < 5) {
                    Logger.d("发送订单失败，重新发送，刷新");
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    };
    public void sendOrderHttps( final Activity activity, final String channelId, final HashMap<String, String> dataMap){
        mChannelId = channelId;
        mDataMap = dataMap;
        ApiClient.getInstance(activity).orderNotice(channelId, dataMap,new  HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // A null result is only logged and never retried.
                if (resultInfo == null) {
                    Logger.d("请求支付回调失败");
                    return;
                }
                if (resultInfo.code != 0) {
                    Logger.d("发送订单失败，重新发送，刷新");
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        });
    }
    private static void deleteOrder(Activity activity, String channelid, JSONObject orderJo) {
        Logger.d("clearOrder");
        SharedPreferences paySp = activity.getSharedPreferences("commonsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = paySp.edit();
        String orders = paySp.getString(channelid, "");
        if (TextUtils.isEmpty(orders)) {
            return;
        }
        try {
            // The preference under the channel id holds the order array encoded by
            // DataEnCoderUtil, so it is decoded before parsing.
            JSONArray orderArr = new JSONArray(DataEnCoderUtil.decode(orders));
            if (orderArr.length() == 0) {
                return;
            }
            List<JSONObject> orderList = new ArrayList<>();
            for (int i = 0; i < orderArr.length(); i++) {
                orderList.add(orderArr.getJSONObject(i));
            }
            for (int i = 0; i < orderList.size(); i++) {
                // Orders are matched by their "order_id" string. An entry without it throws
                // JSONException, which skips the commit, so nothing changes.
                if (orderList.get(i).getString("order_id").equals(orderJo.getString("order_id"))) {
                    orderList.remove(i);
                }
            }
            // An emptied list is stored as an empty string, so the next call returns early at the
            // emptiness check.
            if (orderList.size() < 1) {
                editor.putString(channelid, "");
            } else {
                editor.putString(channelid, DataEnCoderUtil.encode(orderList.toString()));
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
