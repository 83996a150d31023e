/*
 * Calls ApiClient, OrderCircularImpl and ImageCache directly and checks each result against what
 * the stub server stored. Replies come through collect into results in arrival order, and waitFor
 * polls until the expected count is reached. Where a test expects nothing to happen, it sleeps
 * briefly and idles the looper instead of waiting on a condition. The order-notice tests also
 * advance the looper's clock so that delayed resends come due.
 */
package com.evvanor.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evvanor.SdkTestBase;
import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.model.ResultInfo;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.common.service.pay.order.OrderCircularImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The public calls a caller may make directly, against the stand-in SDK server.
 */
public class ApiClientDirectCallsTest extends SdkTestBase {
    private final List<ResultInfo> results = new ArrayList<>();
    /**
     * A method reference to results.add, so every callback appends its ResultInfo.
     */
    private final HttpsRequest.ResultInfoCallBack collect = results::add;

    private ApiClient api() {
        return ApiClient.getInstance(activity);
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void advertDataIsSentOnlyForALoggedInUser() throws Exception {
        init();
        api().advertData(map("event", "open"), collect);
        // There is no condition to wait on here, so a short sleep and an idle give any stray reply
        // a chance to show up.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Before login, advertData neither calls back nor reaches the server.
        assertTrue(results.isEmpty() && server.adverts.isEmpty());

        nextEvent(() -> QxSDK.getInstance().login(activity));
        api().advertData(map("event", "pay_view"), collect);
        waitFor(() -> results.size() == 1);

        assertEquals(0, results.get(0).code);
        // The first advert event gets id 1.
        assertEquals(1, new JSONObject(results.get(0).data).getInt("event_id"));
        assertEquals(QxUser.getInstance().userId, server.adverts.get(0).getString("user_id"));
        assertEquals("pay_view", server.adverts.get(0).getString("event"));
    }

    @Test
    public void downTimeAnswersTheMaintenanceNotice() throws Exception {
        // downTime needs no init, and it returns the notice text unchanged in data.
        server.maintenanceNotice = "维护 02:00-04:00";
        api().downTime(collect);
        waitFor(() -> results.size() == 1);

        assertEquals("维护 02:00-04:00", results.get(0).data);
    }

    @Test
    public void sdkInitCheckUpdateComparesTheGameVersion() throws Exception {
        init();
        api().sdkInitCheckUpdate(collect);
        waitFor(() -> results.size() == 1);

        JSONObject update = new JSONObject(results.get(0).data);
        // This is checked against the seeded latest_version 1.2; version and download_url echo the
        // seeded values.
        assertEquals(1, update.getInt("need_update"));
        assertEquals("1.2", update.getString("version"));
        assertEquals(server.baseUrl + "demo-1.2.apk", update.getString("download_url"));
    }

    @Test
    public void realNameApplyGivesTheRealPiThatLoginThenCarries() throws Exception {
        initAndLogin();
        api().realNameApply(map("real_name", "张三", "id_card", "110105194912310021"), collect);
        // The two ID numbers differ only in their last character, and exactly one is valid. The
        // loop below accepts the replies in either order.
        api().realNameApply(map("real_name", "张三", "id_card", "11010519491231002X"), collect);
        waitFor(() -> results.size() == 2);

        String realPi = null;
        for (ResultInfo result : results) {
            if (result.code == 0) {
                realPi = new JSONObject(result.data).getString("real_pi");
            } else {
                // The rejected request carries the server's validation message.
                assertEquals("invalid name or id number", result.msg);
            }
        }
        // The server's real_pi has 16 characters.
        assertEquals(16, realPi.length());
        nextEvent(() -> QxSDK.getInstance().login(activity));
        // The next login must pass that same real_pi on to HeartbeatApi.
        assertEquals(realPi, HeartbeatApi.realPi);
    }

    @Test
    public void orderNoticeOfAKnownOrderIsAcceptedOnce() throws Exception {
        // The order is created on the server first, so the notice names a known order and is
        // accepted.
        String orderId = server.createOrder("10001", 6);
        OrderCircularImpl.getInstance(activity).sendOrderHttps(activity, "gowan", map("order_id", orderId));
        waitFor(() -> server.notices.size() == 1);
        // Moving the looper 30 seconds ahead would fire any scheduled resend, and none may follow
        // an accepted notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);

        assertEquals(1, server.notices.size());
        assertTrue(server.notices.get(0).getBoolean("accepted"));
    }

    @Test
    public void orderNoticeOfAnUnknownOrderIsResentFiveTimes() throws Exception {
        // The id "none" names no order, so the notice is never accepted and gets resent.
        OrderCircularImpl.getInstance(activity).sendOrderHttps(activity, "qq", map("order_id", "none"));
        waitFor(() -> {
            // Each poll moves the looper clock 3 seconds ahead so the scheduled resends come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Six notices are the first send plus five resends.
            return server.notices.size() == 6;
        });
        // Time keeps moving afterwards to show that no seventh notice is sent.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        assertEquals(6, server.notices.size());
        // The notices sent for channel "qq" carry the type notice/tx.
        assertEquals("notice/tx", server.notices.get(5).getString("type"));
    }

    @Test
    public void roleGameExitSendsTheSignedChannelReport() throws Exception {
        initAndLogin();
        QxRoleData role = new QxRoleData();
        role.setRoleId("r9");
        role.setRoleName("Hero Two");
        // roleGameExit takes no callback, so the test looks for the report among the server's
        // stored reports.
        api().roleGameExit(role, new HashMap<String, String>());
        JSONObject[] report = new JSONObject[1];
        // Each poll copies the list, because the server may still be adding reports.
        waitFor(() -> (report[0] = new ArrayList<>(server.extendReports).stream()
                .filter(r -> r.optString("type").equals("exit")).findFirst().orElse(null)) != null);

        assertEquals("r9", report[0].getString("role_id"));
        assertEquals("Hero Two", report[0].getString("role_name"));
        // zjwl_gid carries the demo game id 1001.
        assertEquals("1001", report[0].getString("zjwl_gid"));
    }

    @Test
    public void sendMessageAlertCarriesTheText() {
        // Only a URL is built here. The text must come back intact from the msg parameter,
        // including the '&' and the non-ASCII characters.
        String url = api().sendMessageAlert("充值服务异常 & retry");

        assertEquals("充值服务异常 & retry", Uri.parse(url).getQueryParameter("msg"));
    }

    @Test
    public void netImagesAreDownloadedShownAndCached() throws Exception {
        // An RGB image has no alpha channel, so it decodes fully opaque; its pixels start black.
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.images.put("a.png", png.toByteArray());
        server.images.put("b.png", png.toByteArray());
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        ImageView rect = new ImageView(activity);

        ImageCache.getNetImage(activity, server.baseUrl + "img/a.png", first);
        ImageCache.getNetImageRect(activity, server.baseUrl + "img/b.png", rect);
        waitFor(() -> bitmapOf(first) != null && bitmapOf(rect) != null);
        // The second request for a.png is checked with no wait, so the bitmap must come from the
        // cache and be set at once.
        ImageCache.getNetImage(activity, server.baseUrl + "img/a.png", second);

        assertEquals(20, bitmapOf(first).getWidth());
        assertEquals(10, bitmapOf(rect).getHeight());
        // The plain call keeps the corner pixel opaque, while the Rect call leaves it transparent.
        assertEquals(255, Color.alpha(bitmapOf(first).getPixel(0, 0)));
        assertEquals(0, Color.alpha(bitmapOf(rect).getPixel(0, 0)));
        // The same Bitmap object is reused, not a second decode of the same bytes.
        assertSame(bitmapOf(first), bitmapOf(second));
        // Each file was fetched only once; sorting removes the dependence on download order.
        assertEquals(List.of("a.png", "b.png"), server.imageRequests.stream().sorted().toList());
        // a finished download gives its pool thread back
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(ImageCache.class.getName())));
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Returns null until a bitmap has been set, which lets waitFor poll on it.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
