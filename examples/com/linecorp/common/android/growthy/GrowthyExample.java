/*
 * Drives a GrowthyContext directly, as GrowthyManager would, in the SANDBOX phase with every
 * purchase logged. It sets a user, posts a start event, two purchases and a stop event, then waits
 * for four requests at the local GameServer and prints them.
 */
package com.linecorp.common.android.growthy;

import com.tool.stub.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Waits;

/**
 * Creates the analytics context as the manager would, runs a session with two purchases against
 * the stand-in server and prints what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthyExample {

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        // ServerCommunicater looks up growthy.server.<phase in lower case>, so SANDBOX reads this
        // property; left unset, every log would be dropped.
        System.setProperty("growthy.server.sandbox", server.baseUrl() + "growthy/log");
        GrowthyContext growthy = new GrowthyContext(RuntimeEnvironment.getApplication(), "app-1",
                GrowthyManager.GrowthyPhase.SANDBOX, false, GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL);
        growthy.setUserId("player-1", GrowthyManager.LoginType.LINE_LOGIN);
        growthy.postGrowthyEvent(new GrowthyStartEvent());
        growthy.enquePurchaseObject(new JSONObject().put("productId", "gem_100").put("price", 1.99));
        growthy.enquePurchaseObject(new JSONObject().put("productId", "coin_50").put("price", 0.99));
        growthy.postGrowthyEvent(new GrowthyStopEvent());
        // Logs are sent through the context's network submission rather than inline, hence the
        // wait on the server's count.
        Waits.until(() -> server.requests().size() == 4);
        for (GameServer.Request request : server.requests()) {
            System.out.println("server got: " + request);
        }
        server.stop();
    }
}
