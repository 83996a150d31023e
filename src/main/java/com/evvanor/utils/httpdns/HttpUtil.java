/*
 * Blocking HTTP GET and form POST through HttpURLConnection. Both calls get their connection from
 * open(), with 15-second timeouts, and their body from read(), which drains it as UTF-8 and then
 * disconnects. IO failures are logged through Logger and turned into "", so callers cannot tell a
 * failed call from an empty reply. Android refuses network calls on the main thread, so these
 * methods must be called from a worker thread.
 */
package com.evvanor.utils.httpdns;

import com.evvanor.utils.futils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls. Each answers the reply body, or "" when the call fails.
 */
public class HttpUtil {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * POSTs the params as a form to the URL.
     */
    public static String httpPostForJson(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field, so an entry a=null becomes "a=".
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Pairs are joined with '&' in the map's iteration order. Keys and values are
                    // form-encoded, so a space becomes '+' and "&" becomes "%26".
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=").append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The try-with-resources block closes the stream, which ends the request body before
            // read() asks for the response.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return read(connection);
        } catch (IOException e) {
            Logger.d("post failed: " + url + " " + e);
            return "";
        }
    }

    public static String httpGetStr(String url) {
        try {
            return read(open(url));
        } catch (IOException e) {
            Logger.d("get failed: " + url + " " + e);
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // The finally block disconnects even when getInputStream throws, so no failed call leaves
        // its connection open.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // With a 4096-byte buffer, read never returns 0, so the loop ends only at end of
            // stream (-1).
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded once, at the end, so a multi-byte UTF-8 character split across
            // two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
