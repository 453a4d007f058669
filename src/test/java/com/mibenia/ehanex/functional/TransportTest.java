package com.mibenia.ehanex.functional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import standin.AppApi;
import standin.StandIn;

/** The app's requests reach the stand-in server and its answers come back through the WebCallback. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = StandIn.start(0);
        System.setProperty("ehanex.server", standIn.appUrl());
    }

    @After
    public void stopStandIn() {
        System.clearProperty("ehanex.server");
        standIn.stop();
    }

    @Test
    public void versionCheckIsAnsweredThroughWebInterface() throws Exception {
        Callback callback = new Callback();
        new WebInterface(context, RequestBuilder.buildVersionCheckRequest(context, "1"), callback);

        JSONObject answer = new JSONObject(callback.await());
        assertEquals("U000000", answer.getString("type"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("N", answer.getJSONObject("data").getString("update"));
        assertTrue(callback.started);
    }

    @Test
    public void anAnswerTheAppCannotDecryptEndsInOnRequestFail() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "not|||encrypted".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        System.setProperty("ehanex.server", "http://127.0.0.1:" + plain.getAddress().getPort() + "/mobile/API.jsp");
        try {
            Callback callback = new Callback();
            new WebInterface(context, RequestBuilder.buildVersionCheckRequest(context, "1"), callback);
            assertNull(callback.await());
            assertTrue(callback.failed);
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void filesSentWithARequestArriveWhole() throws Exception {
        // The stand-in answers this request with what it received of each file.
        standIn.app().on("T000001", request -> {
            JSONObject received = new JSONObject();
            for (String part : request.files.keySet()) {
                received.put(part, Base64.getEncoder().encodeToString(request.files.get(part).bytes));
            }
            return AppApi.Answer.ok(received);
        });
        byte[] photo = new byte[70000];
        new Random(1).nextBytes(photo);
        byte[] label = "\r\n--***0***\r\n\r\n\u0000\u00ff end".getBytes(StandardCharsets.ISO_8859_1);

        Callback callback = new Callback();
        new WebMultipartMultiFiles(context, "{\"type\":\"T000001\",\"data\":{}}",
                new ArrayList<>(Arrays.asList("photo.jpg", "label.jpg")), new ArrayList<>(Arrays.asList(photo, label)),
                callback);

        JSONObject received = new JSONObject(callback.await()).getJSONObject("data");
        assertEquals(2, received.length());
        assertArrayEquals(photo, Base64.getDecoder().decode(received.getString("file0")));
        assertArrayEquals(label, Base64.getDecoder().decode(received.getString("file1")));
    }

    /** Records what the transport hands back; await runs the main looper until it has. */
    private static class Callback implements WebCallback {
        volatile boolean started;
        volatile boolean failed;
        volatile String message;
        private volatile boolean done;

        @Override
        public void onRequestStart() {
            started = true;
        }

        @Override
        public void onRequestFail() {
            failed = true;
            done = true;
        }

        @Override
        public void onMessage(String argument) {
            message = argument;
            done = true;
        }

        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer in time", done);
            return message;
        }
    }
}
