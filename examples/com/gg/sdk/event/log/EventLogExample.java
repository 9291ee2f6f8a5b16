/*
 * Runs the event log uploader under Robolectric against a local GameServer, with debug on and the
 * server's base URL as the upload prefix. It logs one event at once and one with a 1000 ms delay,
 * then advances the main looper's clock so delayed posts can run. Last, it waits until the server
 * has recorded two requests, prints them and stops the server.
 */
package com.gg.sdk.event.log;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tool.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import testsupport.Waits;

/**
 * Starts the event log uploader against the stand-in server, logs a few events, lets the delays
 * pass and prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogExample {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        GGLogEventConfig config = new GGLogEventConfig();
        config.debug = true;
        config.context = RuntimeEnvironment.getApplication();
        config.baseUrl = server.baseUrl();
        EventLogManager.getInstance().init(config);

        HashMap<String, Object> login = new HashMap<>();
        login.put("uid", "player-1");
        EventLogManager.getInstance().log("login", login);
        HashMap<String, Object> shop = new HashMap<>();
        shop.put("item", "gem_100");
        shop.put("count", 2);
        EventLogManager.getInstance().logDelayed("shop_open", shop, 1000);

        // Robolectric holds main-looper posts until idled; idleFor moves the clock ahead by 25200
        // ms and runs every post due in that span, including delayed enqueues such as
        // EventLogCallback's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25200));
        // Delivery does not finish inside the log calls, so the wait is on the server's request
        // count.
        Waits.until(() -> server.requests().size() == 2);
        for (GameServer.Request request : server.requests()) {
            System.out.println("server got: " + request);
        }
        server.stop();
    }
}
