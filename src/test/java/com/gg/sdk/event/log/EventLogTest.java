/*
 * Robolectric tests that drive EventLogManager against a local GameServer and read back three
 * things: the requests the server saw, the debug lines logged under the GGEventLogSDK tag, and the
 * pending-event JSON kept in the gg_event_log preferences. Each test calls init with a different
 * base URL, logs events, runs the paused main looper so posted work happens, then polls with
 * Waits.until because uploads finish on other threads. Together they pin down delivery order, that
 * failed events stay stored until a later init, that unusable or missing URLs are reported, HTTPS
 * delivery, and the one-at-a-time behaviour of EventQueue.
 */
package com.gg.sdk.event.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.callback.QueueListener;
import com.gg.sdk.event.log.callback.Sender;
import com.gg.sdk.event.log.http.HttpResponse;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tool.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Re-initialises the shared EventLogManager for each test; debug is set so upload results and
     * errors are logged under the tag that debugLog reads.
     */
    private void init(String baseUrl) {
        GGLogEventConfig config = new GGLogEventConfig();
        config.debug = true;
        config.context = context;
        config.baseUrl = baseUrl;
        EventLogManager.getInstance().init(config);
    }

    private static HashMap<String, Object> data(String key, Object value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    private static List<String> debugLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GGEventLogSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Returns the raw pending list, giving "[]" both when nothing was ever stored and when the
     * stored list has been emptied, so the checks cannot tell those two apart.
     */
    private static String stored(Context context) {
        return context.getSharedPreferences("gg_event_log", Context.MODE_PRIVATE).getString("pending", "[]");
    }

    @Test
    public void eventsReachTheServerOnceInOrder() throws Exception {
        init(server.baseUrl());
        // One immediate log and two delayed ones, at 0 and 100 ms, each under a different name.
        EventLogManager.getInstance().log("login", data("level", 3));
        EventLogManager.getInstance().logDelayed("open", data("screen", "home"), 0);
        EventLogManager.getInstance().logDelayed("shop", data("item", "gem"), 100);
        // Advances the main looper's clock by 25200 ms so every posted delayed task has run before
        // the waits start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25200));
        Waits.until(() -> server.requests().size() == 3 && "[]".equals(stored(context)));
        // Each event is a POST to /datalog/ plus its name, with its data map as the JSON body; the
        // expected order is open, shop, then login, not the order of the calls.
        assertEquals("[POST /datalog/open {\"screen\":\"home\"}, POST /datalog/shop {\"item\":\"gem\"}, "
                + "POST /datalog/login {\"level\":3}]", server.requests().toString());
        // A code of 0 with an empty message is logged once per upload, three times in all.
        Waits.until(() -> Collections.frequency(debugLog(), "upload result code: 0, message: ") == 3);
    }

    @Test
    public void failedEventStaysStoredAndIsSentAfterTheNextInit() throws Exception {
        // Nothing answers on port 1 of the loopback address, so the upload is expected to fail
        // with code -1.
        init("http://127.0.0.1:1/");
        EventLogManager.getInstance().logDelayed("open", data("screen", "home"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Waits.until(() -> debugLog().stream().anyMatch(line -> line.startsWith("upload result code: -1")));
        // The failed event stays in storage as a name/data object.
        assertEquals("[{\"name\":\"open\",\"data\":{\"screen\":\"home\"}}]", stored(context));
        // Re-initialising with a reachable URL sends the stored event without it being logged
        // again, and then empties storage.
        init(server.baseUrl());
        Waits.until(() -> server.requests().size() == 1 && "[]".equals(stored(context)));
        assertEquals("/datalog/open", server.requests().get(0).path);
    }

    @Test
    public void anUploadThatCannotStartStillReportsAndTheQueueMovesOn() throws Exception {
        // This URL has no scheme, so the request cannot even be opened; the test expects that
        // still to be reported as -1.
        init("127.0.0.1:1/");
        EventLogManager.getInstance().logDelayed("open", data("screen", "home"), 0);
        EventLogManager.getInstance().logDelayed("shop", data("item", "gem"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Both events report -1, showing the second is tried after the first fails rather than the
        // queue stalling.
        Waits.until(() -> debugLog().stream().filter(line -> line.startsWith("upload result code: -1")).count() == 2);
        // Both stay stored, in the order they were logged.
        assertEquals("[{\"name\":\"open\",\"data\":{\"screen\":\"home\"}},{\"name\":\"shop\",\"data\":{\"item\":\"gem\"}}]", stored(context));
    }

    @Test
    public void withoutBaseUrlNothingIsSent() throws Exception {
        // A null base URL logs "baseUrl is empty" and makes no request.
        init(null);
        EventLogManager.getInstance().logDelayed("open", data("screen", "home"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Waits.until(() -> debugLog().contains("baseUrl is empty"));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void httpsTrustsTheBundledCertificate() throws Exception {
        // Loads the server key and certificate from the bundled PKCS12 test resource.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/eventlog-test.p12"), "testpass".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "testpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back through getAddress to build the base
        // URL.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        // Records each request path and answers every request with code 0 so the upload counts as
        // a success.
        https.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] reply = "{\"code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        https.start();
        try {
            init("https://127.0.0.1:" + https.getAddress().getPort() + "/");
            EventLogManager.getInstance().logDelayed("secure", data("k", "v"), 0);
            shadowOf(Looper.getMainLooper()).idle();
            Waits.until(() -> "[]".equals(stored(context)) && !paths.isEmpty());
            assertEquals("[/datalog/secure]", paths.toString());
        } finally {
            // Stops the server with no delay even when an assertion fails, so its port is not held
            // into later tests.
            https.stop(0);
        }
    }

    @Test
    public void queueSendsOneAtATimeKeepsHeadUntilResultAndRemovesOnlyOnSuccess() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        GGLogEventConfig config = new GGLogEventConfig();
        config.context = context;
        // Built directly with a null second argument; the listener reference is set
        // asynchronously, hence the wait before it is replaced.
        EventQueue queue = new EventQueue(config, null);
        Waits.until(() -> queue.listenerRef != null);
        Sender sender = new Sender() {
            public void init(GGLogEventConfig config, com.gg.sdk.event.log.callback.LogCallback callback, QueueCallback listener) {
            }

            public void send(LogEvent event) {
                seen.add("send " + event.getName());
            }
        };
        QueueListener listener = new QueueListener() {
            public void attach(Context context, QueueCallback queue) {
            }

            public void onFlush() {
            }

            public void onEnqueue(LogEvent event) {
            }

            public void onRemove(LogEvent event) {
                seen.add("removed " + event.getName());
            }
        };
        // Only weak references are kept, so the local sender and listener variables are what keep
        // these recorders alive during the test.
        queue.senderRef = new WeakReference<>(sender);
        queue.listenerRef = new WeakReference<>(listener);
        queue.enqueue(new LogEvent("a", new HashMap()));
        queue.enqueue(new LogEvent("b", new HashMap()));
        // Calling start twice must still send the head event only once.
        queue.start();
        queue.start();
        // While a is in flight it stays in pending, so the size is still 2.
        Waits.until(() -> queue.pending.size() == 2 && seen.size() == 1);
        // A failed result drops a from pending without onRemove being called, and b is sent next.
        queue.onResult(result(-1));
        Waits.until(() -> queue.pending.size() == 1 && seen.size() == 2);
        // A successful result removes b and reports it through onRemove, leaving pending empty.
        queue.onResult(result(0));
        Waits.until(() -> queue.pending.isEmpty() && seen.size() == 3);
        assertEquals("[send a, send b, removed b]", seen.toString());
    }

    /**
     * Builds a result with only its code set; the constructor is given null.
     */
    private static HttpResponse result(int code) {
        HttpResponse response = new HttpResponse(null);
        response.setCode(code);
        return response;
    }
}
