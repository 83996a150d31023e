/*
 * Loads images from URLs into ImageViews through one process-wide map from url to Bitmap, where a
 * null value marks a download in progress. A first request stores the null marker, shows an empty
 * placeholder and downloads on a NetWorkThreadManager thread, rounding the corners when pixels is
 * non-zero. The result is cached and applied through bitHandler. A request that finds the marker
 * polls the cache on a new thread instead of downloading again.
 */
package com.evvanor.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.evvanor.utils.futils.Logger;
import com.evvanor.utils.threadpool.NetWorkThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    /**
     * Entries are never removed, so bitmaps stay for the life of the process. A failed download
     * leaves a null entry, which later calls treat as still pending and never re-download.
     */
    private static Map<String,Bitmap> cacheMap=Collections.synchronizedMap(new HashMap<String,Bitmap>());
    /**
     * Created lazily and shared by every ImageView as the loading placeholder.
     */
    private static Drawable defaultDraw=null;
    private synchronized static void putCache(String url,Bitmap bitmap) {
        cacheMap.put(url, bitmap);
    }

    public static void getNetImage(final Context context,final String url,
                                   final ImageView imageView) {
        getNetImage(context,url,imageView,0);
    }

    public static void getNetImageRect(final Context context,final String url,
                                       final ImageView imageView) {
        // Passes 360 as the corner radius to toRoundCornerImage.
        getNetImage(context,url,imageView,360);
    }

    /**
     * Call on the main thread: cache hits and the placeholder are set on imageView directly.
     */
    public static void getNetImage(final Context context,final String url,
                                   final ImageView imageView, final int pixels) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(defaultDraw==null){
            defaultDraw=new BitmapDrawable();
        }

        // Only checks that "http" appears somewhere; any url containing "https" also contains
        // "http".
        if(!url.contains("http") && !url.contains("https")){
            // url 错误
            Log.e("gowan_sdk","image url is err " + url);
            return;
        }

        if (cacheMap != null && cacheMap.containsKey(url)) {
            Bitmap bit = cacheMap.get(url);
            if(bit == null){
                // 正在下载中，轮询等待缓存结果
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once a second, up to 30 times, so it gives up after about 30
                        // seconds. An interrupt only skips that round's check.
                        for (int i = 0; i < 30; i++) {
                            try {
                                Thread.sleep(1000);
                                Bitmap cached = cacheMap.get(url);
                                if (cached == null) {
                                    continue;
                                }
                                Message msg = new Message();

                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                // A what of 2 makes the handler read the bitmap from the cache
                                // rather than from the message.
                                msg.what = 2;
                                msg.setData(bundle);
                                msg.obj = imageView;
                                bitHandler.sendMessage(msg);
                                break;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }else{
                imageView.setImageBitmap(bit);
            }
        } else {
            // The marker goes in before the download starts, so further calls for this url poll
            // instead of starting a second download.
            putCache(url, null);
            imageView.setImageDrawable(defaultDraw);


            downImage(context,url, imageView, pixels);
        }
    }

    private static void downImage(final Context context,final String url,
                                  final ImageView imageView, final int pixels){
        NetWorkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Message msg = new Message();

                Bundle bundle = new Bundle();
                bundle.putString("url", url);

                Logger.d("下载开始："+url);
                cacheMap.put(url, null);
                bitmap = getNetBitmap(context,url);
                // Rounding happens only when a radius was asked for and decoding gave a bitmap.
                if(pixels!=0&&bitmap!=null){
                        Bitmap target = toRoundCornerImage(bitmap, pixels);
                        if(target!=null){
                            bitmap = target;
                        }
                }
                Logger.d("下载完成："+url);
                msg.what = 1;
                bundle.putParcelable("bitmap", bitmap);
                cacheMap.put(url, bitmap);

                // Nothing is posted on failure, so imageView keeps the placeholder.
                if(bitmap!=null){
                    msg.setData(bundle);
                    msg.obj = imageView;
                    bitHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, which
     * must be the main thread for the ImageView updates to be allowed.
     */
    private static Handler bitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap bitmap = msg.getData().getParcelable("bitmap");
                ImageView imageView = (ImageView) msg.obj;
                imageView.setImageBitmap(bitmap);
            } else if(msg.what == 2){
                String url = msg.getData().getString("url");

                ImageView imageView = (ImageView) msg.obj;

                if(cacheMap.containsKey(url)){
                    imageView.setImageBitmap(cacheMap.get(url));
                }
            }
        };
    };

    // 下载并解码图片，失败时返回 null
    private static Bitmap getNetBitmap(Context mContext,String url) {
        // decodeStream also returns null for bytes it cannot decode, and try-with-resources closes
        // the stream either way.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns true only when the active network's extra info names one of these three APNs,
     * ignoring case.
     */
    private static boolean isCmwapType(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        String apn = connectivityManager.getActiveNetworkInfo().getExtraInfo();
        if(apn == null) {
            return false;
        }
        if("cmwap".equalsIgnoreCase(apn) || "3gwap".equalsIgnoreCase(apn)
                || "uniwap".equalsIgnoreCase(apn)){
            return true;
        }
        return false;
    }

    /**
     * Draws a rounded rectangle of radius pixels onto a new transparent ARGB_8888 bitmap of the
     * same size. It then draws the source with SRC_IN, so only pixels inside that shape are kept
     * and the corners stay transparent.
     */
    private static Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the destination (the rounded rectangle) has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return target;
    }

}
