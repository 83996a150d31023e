/*
 * Sends request parameters to a server and turns the reply into a ResultInfo for a callback. The
 * parameters are packed into a JSON object and encrypted. The key comes from a timestamp or random
 * value, which is sent beside the ciphertext so the other side can rebuild the key. runThread
 * posts on a ThreadManager worker and hands the raw body back on the main looper. The posting
 * methods then read code and msg, and decrypt the nested data object with the matching decode
 * method. There are two schemes: the SDK one (getSDKEvenStr with encryptSDK/decryptSDK) and the
 * common one (getEvenStr with encrypt/decrypt).
 */
package com.evvanor.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evvanor.common.model.ResultInfo;
import com.evvanor.utils.device.NetWorkUtil;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.Encryption;
import com.evvanor.utils.futils.FLogger;
import com.evvanor.utils.futils.Logger;
import com.evvanor.utils.httpdns.HttpUtil;
import com.evvanor.utils.threadpool.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsRequest {
	/**
	 * Read only by the network check in runThread and getRequestForStr.
	 */
	private Context mContext;
	/**
	 * Protected, so instances come from subclasses or this package.
	 */
	protected HttpsRequest(Context context){
		mContext=context;
	}

	/**
	 * Gets the raw response body, or an empty string when there is no network or the request
	 * returned null.
	 */
	public interface HttpCallBack{
		void onFinish(String responseInfo);
	}

	public interface ResultInfoCallBack{
		void onFinish(ResultInfo callbackInfo);
	}

	/**
	 * Uses the SDK scheme with a key built from the current Unix time in seconds. The callback
	 * always gets the same ResultInfo instance, filled in on the main thread.
	 */
	@SuppressWarnings("deprecation")
	public void postSDKData(final String url, HashMap<String,String> stringMaps,final ResultInfoCallBack callBack){
		final ResultInfo resultInfo=new ResultInfo();
		try {
			JSONObject json=new JSONObject();
			// A null map still sends an encrypted empty object "{}".
			if(stringMaps!=null){
				Iterator<Map.Entry<String,String>> iterator = stringMaps.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String,String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();
					// A put that throws is only logged, so that entry is dropped and the rest are
					// still added.
					try {
						json.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			FLogger.d("参数加密前:"+json.toString());
			// Seconds, not milliseconds: 12345678 ms gives "12345".
			String times=""+System.currentTimeMillis()/1000;
			String time=EncoderUtil.encodeByMD5(times);
			// The key is getSDKEvenStr(MD5(ts)+MD5(ts)); the plain ts is sent at the "ts" key so
			// the server can derive the same key.
			String keys=EncoderUtil.getSDKEvenStr(time+time);
			String jsonStr = Encryption.encryptSDK(json.toString(),keys);
			FLogger.d("url post =" + (url));
			FLogger.d("json="+json.toString());
			HashMap<String,String> stringHashMap = new HashMap<>();
			stringHashMap.put("p",jsonStr);
			stringHashMap.put("ts",times);
			// getUrl prefixes every pair with "&" and adds no "?", so the url passed in should
			// already hold a query start. The same map is also given to runThread as the POST
			// parameters.
			final String finalUrl = getUrl(url, stringHashMap);
			FLogger.d("完整访问url:"+url+json.toString());
			 runThread(finalUrl, stringHashMap, new HttpCallBack() {

				@Override
				public void onFinish(String responseInfo) {
					FLogger.d(finalUrl+" 返回内容:"+responseInfo);
					if(responseInfo != null){
						try {
							// getString and getInt throw when msg or code is missing, which lands
							// in the catch with code -1.
							JSONObject ret = new JSONObject(responseInfo);
							resultInfo.msg = ret.getString("msg");
							resultInfo.code = ret.getInt("code");
							JSONObject jsonObject=new JSONObject();
							jsonObject.put("code",resultInfo.code);
							jsonObject.put("msg",resultInfo.msg);
							if(ret.has("data")){
								FLogger.d(ret.optString("data"));
								// An empty value or a literal "[]" means no payload; "[]" would
								// fail to parse as a JSONObject.
								if(!TextUtils.isEmpty(ret.optString("data"))&&!ret.optString("data").equals("[]")){
									JSONObject dataJson=new JSONObject(ret.optString("data"));
									// The data object must carry its own "ts" and an encrypted
									// "d"; decodeSDKResult rebuilds the key from that ts.
									resultInfo.time = dataJson.getString("ts");
									resultInfo.data = decodeSDKResult(ret.getString("data"));
									FLogger.i(finalUrl+" 返回内容解密后:"+resultInfo.data);
									// If the decrypted text is not a JSON object this throws, so
									// code becomes -1 while resultInfo.data stays set.
									jsonObject.put("data",new JSONObject(resultInfo.data));
								}
							}
						} catch (JSONException e) {
							Logger.d("解析数据出错");
							e.printStackTrace();
							resultInfo.msg = "解析数据出错";
							resultInfo.code = -1;
						}
						FLogger.d("resultInfo="+resultInfo.toString());
					}else{
						Logger.d("请求接口出错");
						resultInfo.code = -1;
					}
					if (callBack != null) {
						callBack.onFinish(resultInfo);
					}
				}
			});
		} catch (Exception e) {
			Logger.d("请求服务器接口出现异常");
			e.printStackTrace();
			resultInfo.msg = "网络连接出现异常，请稍后再试";
			resultInfo.code = -1;
		}
	}

	/**
	 * Flattens the map into JSON and hands it to the JSONObject overload. Here callBack must be
	 * non-null, because the catch calls it directly.
	 */
	@SuppressWarnings("deprecation")
	public void postData(final String url, HashMap<String,String> stringMaps,final ResultInfoCallBack callBack){
		final ResultInfo resultInfo=new ResultInfo();
		try {
			JSONObject json=new JSONObject();
			if(stringMaps!=null){
				Iterator<Map.Entry<String,String>> iterator = stringMaps.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String,String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();
					try {
						json.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			postData(url, json, callBack);
		}catch (Exception e){
			Logger.d("qxyx_common","请求接口出现异常");
			e.printStackTrace();
			resultInfo.msg = "网络连接出现异常，请稍后再试";
			resultInfo.code = -1;
			callBack.onFinish(resultInfo);
		}
	}

	/**
	 * Common scheme. randInt is MD5 of the millisecond time plus a random number. The key is
	 * getEvenStr(MD5(randInt)+MD5(randInt)), and "ts" carries randInt, not the raw time.
	 */
	public void postData(final String url, JSONObject json,final ResultInfoCallBack callBack){
		final ResultInfo resultInfo=new ResultInfo();
		String times=System.currentTimeMillis()+"";
		String randInt=EncoderUtil.encodeByMD5(times+EncoderUtil.ranNumber());
		String keys=EncoderUtil.encodeByMD5(randInt);
		keys=EncoderUtil.getEvenStr(keys+keys);
		String jsonStr = Encryption.encrypt(json.toString(),keys);
		HashMap<String,String> stringMaps=new HashMap<String,String>();
		stringMaps.put("p",jsonStr);
		stringMaps.put("ts",randInt);
		final String finalUrl = getUrl(url, stringMaps);
		runThread(finalUrl, stringMaps, new HttpCallBack() {

			@Override
			public void onFinish(String responseInfo) {
				if(responseInfo != null){
					try {
						JSONObject ret = new JSONObject(responseInfo);
						resultInfo.msg = ret.getString("msg");
						resultInfo.code = ret.getInt("code");
						// A non-zero code is still parsed as usual and only logged with the url
						// and the plain request JSON.
						if(resultInfo.code!=0){
							Logger.d("融合请求为非0的链接："+finalUrl
									+"\n参数:"+json.toString()+"\n请求为非0的返回内容code："+resultInfo.code+" msg:"+resultInfo.msg);
						}
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("code",resultInfo.code);
						jsonObject.put("msg",resultInfo.msg);
						if(ret.has("data")){
							if(!TextUtils.isEmpty(ret.optString("data"))&&!ret.optString("data").equals("[]")){
								JSONObject dataJson=new JSONObject(ret.optString("data"));
								resultInfo.time = dataJson.getString("ts");
								resultInfo.data = decodeCommonResult(ret.getString("data"));
								jsonObject.put("data",new JSONObject(resultInfo.data));
							}
						}
					} catch (JSONException e) {
						Logger.d("qxyx_common","解析数据出错");
						e.printStackTrace();
						resultInfo.msg = "解析数据出错";
						resultInfo.code = -1;
					}
					FLogger.d("qxyx_common","请求地址："+finalUrl+"\n请求参数："+json.toString()+" \n返回解析内容:"+resultInfo.toString());
				}else{
					Logger.d("qxyx_common","请求接口出错");
					resultInfo.code = -1;
				}
				if (callBack != null) {
					callBack.onFinish(resultInfo);
				}
			}
		});
	}

	/**
	 * Appends each pair as "&key=value" with the value URL-encoded as UTF-8. For example {p:"a b"}
	 * adds "&p=a+b". A null or empty value becomes an empty string. Pair order follows HashMap
	 * iteration, and null params return url unchanged.
	 */
	protected static String getUrl(String url, HashMap<String,String> params){
		if(params!=null){
			StringBuffer sb=null;
			for( String key:params.keySet()){
				String c=params.get(key);
				if(TextUtils.isEmpty(c)){
					c="";
				}
				if (sb==null) {
					sb = new StringBuffer();
				}
				sb.append("&");
				sb.append(key);
				sb.append("=");
				try {
					sb.append(URLEncoder.encode(c, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 is reported unsupported, the raw value is appended unencoded.
					sb.append(c);
					e.printStackTrace();
				}
			}
			url=url+sb.toString();
		}
		return url;
	}

	/**
	 * Sends params unencrypted. The first key found is appended straight after url with no
	 * separator, so url must end with "?" or "&". That key is then removed from the caller's map,
	 * so it is mutated and the POST body passed to runThread no longer holds it.
	 */
	public void postNoMixData(String url,HashMap<String,String> params,
							  final ResultInfoCallBack callBack) {
		final ResultInfo resultInfo=new ResultInfo();
		try {
			StringBuffer sb = new StringBuffer("");

			if (params != null) {
				// String.valueOf turns a null value into the text "null" before encoding.
				url+=getKeyOrNull(params)+ "="+ URLEncoder.encode(String.valueOf(getFirstOrNull(params)), "UTF-8");//将第一个参数先拼入，然后删掉
				params.remove(getKeyOrNull(params));
				Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String,String> entry = iterator.next();
					String key = entry.getKey();
					String value = entry.getValue();
					sb.append("&" + key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
				}
			}
			String url2 = sb.toString();
			final String finalUrl = url + url2;
			FLogger.d("完整访问url:"+url+url2);
			runThread(finalUrl, params, new HttpCallBack() {
				@Override
				public void onFinish(String responseInfo) {
					FLogger.d(finalUrl+" 返回内容:"+responseInfo);
					if(responseInfo != null){
						try {
							JSONObject ret = new JSONObject(responseInfo);
							// optString and optInt give "" and 0 for missing fields instead of
							// throwing, unlike the other posting methods.
							resultInfo.msg = ret.optString("msg");
							resultInfo.code = ret.optInt("code");
							JSONObject jsonObject=new JSONObject();
							jsonObject.put("code",resultInfo.code);
							jsonObject.put("msg",resultInfo.msg);
							if(ret.has("data")){
								FLogger.d(ret.optString("data"));
								if(!TextUtils.isEmpty(ret.optString("data"))&&!ret.optString("data").equals("[]")){
									JSONObject dataJson=new JSONObject(ret.optString("data"));
									resultInfo.time = dataJson.getString("ts");
									resultInfo.data = decodeCommonResult(ret.getString("data"));
									FLogger.i(finalUrl+" 返回内容解密后:"+resultInfo.data);
									jsonObject.put("data",new JSONObject(resultInfo.data));
								}
							}
						} catch (JSONException e) {
							Logger.d("qxyx_common","解析数据出错");
							e.printStackTrace();
							resultInfo.msg = "解析数据出错";
							resultInfo.code = -1;
						}
						FLogger.d("resultInfo="+resultInfo.toString());
					}else{
						Logger.d("qxyx_common","请求接口出错");
						resultInfo.code = -1;
					}
					if (callBack != null) {
						callBack.onFinish(resultInfo);
					}
				}
			});

		} catch (Exception e) {
			Logger.d("qxyx_common","请求接口出现异常");
			e.printStackTrace();
			resultInfo.msg = "网络连接出现异常，请稍后再试";
			resultInfo.code = -1;
		}
	}

	/**
	 * With no network the callback runs at once on the calling thread with "". Otherwise
	 * HttpUtil.httpPostForJson runs on a pool thread, and its result is delivered on the main
	 * looper. info is cast to a Map of strings, so it must be one or null.
	 */
	public void runThread(final String url,final Object info, final HttpCallBack callBack){
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			if (callBack != null) {
				callBack.onFinish("");
			}
			return;
		}
		// Bound to the main looper, so callBack always runs on the UI thread whatever thread
		// called runThread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callBack != null) {
					if(msg.obj==null){
						msg.obj="";
					}
					callBack.onFinish(msg.obj.toString());
				}
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = HttpUtil.httpPostForJson(url,(Map<String, String>)info);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Same flow as runThread but with a GET and no body. The no-argument Handler uses the calling
	 * thread's Looper, so this must be called from a thread that has one, usually the main thread.
	 */
	public void getRequestForStr(final String url, final HttpCallBack callBack){
		if (!NetWorkUtil.isNetworkConnected(mContext)) {
			if (callBack != null) {
				callBack.onFinish("");
			}
			return;
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callBack != null) {
					if (msg.obj == null) {
						msg.obj = "";
					}
					callBack.onFinish((String) msg.obj);
				}
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = HttpUtil.httpGetStr(url);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds a URL string with no request. It uses the seconds timestamp and getSDKEvenStr key of
	 * the SDK scheme, but encrypts with Encryption.encrypt. Unlike getUrl, p is appended without
	 * URL encoding.
	 */
	public static String getH5Url(String url,HashMap<String,String> stringMaps){

		JSONObject json=new JSONObject();
		if(stringMaps!=null){
			Iterator<Map.Entry<String,String>> iterator = stringMaps.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String,String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				try {
					json.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		FLogger.d("qxyx_common","参数加密前:"+json.toString());
		JSONObject jsonObject=new JSONObject();
		String times=System.currentTimeMillis()/1000+"";
		String time=EncoderUtil.encodeByMD5(times);
		String keys=EncoderUtil.getSDKEvenStr(time+time);
		String jsonStr = Encryption.encrypt(json.toString(),keys);
		FLogger.d("url post =" + (url));
		FLogger.d("json="+json.toString());
		StringBuffer sb=new StringBuffer("");
		sb.append("&p="+jsonStr);
		sb.append("&ts="+times);//单位秒
		FLogger.d("qxyx_common","完整访问url:"+url+sb.toString());
		return url+sb.toString();
	}

	/**
	 * Expects a JSON object with "d" (ciphertext) and "ts". Decrypts with
	 * getSDKEvenStr(MD5(ts)+MD5(ts)), and returns "" for empty input or a missing field.
	 */
	public static String decodeSDKResult(String result){
		if(TextUtils.isEmpty(result)){
			return "";
		}
		try {
			JSONObject json=new JSONObject(result);
			String data=json.getString("d");
			String time=json.getString("ts");
			String ts=EncoderUtil.encodeByMD5(time);
			String keys=EncoderUtil.getSDKEvenStr(ts+ts);
			return Encryption.decryptSDK(data,keys);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Same as decodeSDKResult but with getEvenStr and Encryption.decrypt, matching postData's
	 * common scheme.
	 */
	public static String decodeCommonResult(String result){
		if(TextUtils.isEmpty(result)){
			return "";
		}
		try {
			JSONObject json=new JSONObject(result);
			String data=json.getString("d");
			String time=json.getString("ts");
			String ts=EncoderUtil.encodeByMD5(time);
			String keys=EncoderUtil.getEvenStr(ts+ts);
			return Encryption.decrypt(data,keys);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the first non-null key in HashMap iteration order, or null for an empty map.
	 */
	private static String getKeyOrNull(HashMap<String,String> params) {
		Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
		String key = null;
		while (iterator.hasNext()) {
			Map.Entry<String,String> entry = iterator.next();
			key = entry.getKey();
			if(key!=null){
				break;
			}
		}
		return  key;
	}

	/**
	 * Returns the first non-null value in iteration order, which need not belong to the key chosen
	 * by getKeyOrNull. Returns null if every value is null or the map is empty.
	 */
	private static Object getFirstOrNull(HashMap<String,String> params) {
		Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
		Object value = null;
		while (iterator.hasNext()) {
			Map.Entry<String,String> entry = iterator.next();
			value =  entry.getValue();
			if(value!=null){
				break;
			}
		}
		return  value;
	}

}
