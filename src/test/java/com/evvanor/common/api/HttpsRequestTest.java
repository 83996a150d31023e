/*
 * Builds replies in the stub server's format, a JSON object that holds the encrypted text as d
 * next to its ts, and checks that each of HttpsRequest's two decoders gets the original text back.
 */
package com.evvanor.common.api;

import static org.junit.Assert.assertEquals;

import com.evvanor.stub.StubSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpsRequestTest {
    private static final String TEXT = "{\"user_id\":\"10001\",\"name\":\"勇者 & co\"}";

    /**
     * A reply encrypted as the server must, the key derived from its ts, comes back as sent.
     */
    @Test
    public void repliesOfBothCipherVariantsDecodeToTheTextSent() throws Exception {
        // Any ts works because both sides derive the key from it. The md5 hex is doubled to 64
        // characters and every other one is kept, giving a 32-character key, so AES-256.
        String ts = "1765771200123";
        String common = new JSONObject().put("d", StubSdkServer.encrypt(TEXT, StubSdkServer.key(ts, false), false))
                .put("ts", ts).toString();
        String sdk = new JSONObject().put("d", StubSdkServer.encrypt(TEXT, StubSdkServer.key(ts, true), true))
                .put("ts", ts).toString();

        assertEquals(TEXT, HttpsRequest.decodeCommonResult(common));
        assertEquals(TEXT, HttpsRequest.decodeSDKResult(sdk));
        // Each variant's reply is unreadable with the other's key pick and mode.
        assertEquals("", HttpsRequest.decodeCommonResult(sdk));
    }
}
