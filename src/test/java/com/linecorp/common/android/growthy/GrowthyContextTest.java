/*
 * Robolectric tests for GrowthyContext in the SANDBOX phase, with the sandbox server URL pointed
 * at a local GameServer through the growthy.server.sandbox system property. They cover when START,
 * STOP and PURCHASE logs are sent depending on the login type, the trackAllUser flag and the
 * logging option, how queued purchases are flushed, and the format and persistence of advertising
 * info, the first-run flag and generated ids. Requests are told apart by the type field of their
 * JSON body.
 */
package com.linecorp.common.android.growthy;

import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL;
import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE;
import static com.linecorp.common.android.growthy.GrowthyManager.GrowthyLoggingOption.PURCHASE_ONLY;
import static com.linecorp.common.android.growthy.GrowthyManager.LoginType.BEFORE_LOGIN;
import static com.linecorp.common.android.growthy.GrowthyManager.LoginType.LINE_LOGIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tool.stub.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GrowthyContextTest {
    private static final String UUID_1 = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // Logs are expected at /growthy/log on the test server, so the property must be set before
        // any context is built.
        System.setProperty("growthy.server.sandbox", server.baseUrl() + "growthy/log");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the URL of a stopped server does not leak into other tests.
        System.clearProperty("growthy.server.sandbox");
    }

    private GrowthyContext context(boolean trackAllUser, GrowthyManager.GrowthyLoggingOption option) {
        return new GrowthyContext(RuntimeEnvironment.getApplication(), "app-1", GrowthyManager.GrowthyPhase.SANDBOX,
                trackAllUser, option);
    }

    /**
     * Waits for at least count requests, then sleeps 200 ms so an unexpected extra request would
     * also be included, and returns each body's type in arrival order.
     */
    private List<String> arrived(int count) throws Exception {
        Waits.until(() -> server.requests().size() >= count);
        Thread.sleep(200);
        List<String> types = new ArrayList<>();
        for (GameServer.Request request : server.requests()) {
            types.add(new JSONObject(request.body).getString("type"));
        }
        return types;
    }

    @Test
    public void sessionSendsStartAndStopLogs() throws Exception {
        GrowthyContext growthy = context(false, PURCHASE_ALL);
        // Before any user id is set, a START opens a session numbered 0 but sends nothing, as
        // arrived(2) later shows only two logs.
        growthy.postGrowthyEvent(new GrowthyStartEvent());
        assertTrue(growthy.getSessionID().startsWith("0-"));
        growthy.setUserId("user-1", LINE_LOGIN);
        // After setUserId, the next START opens session 1 and is sent.
        growthy.postGrowthyEvent(new GrowthyStartEvent());
        String session = growthy.getSessionID();
        assertTrue(session.startsWith("1-"));
        // A START inside an open session keeps the same session id and sends nothing more.
        growthy.postGrowthyEvent(new GrowthyStartEvent());
        assertEquals(session, growthy.getSessionID());
        growthy.postGrowthyEvent(new GrowthyStopEvent());
        assertEquals(List.of("START", "STOP"), arrived(2));
        JSONObject start = new JSONObject(server.requests().get(0).body);
        assertEquals("/growthy/log", server.requests().get(0).path);
        assertEquals("app-1", start.getString("appId"));
        assertEquals("user-1", start.getString("userId"));
        assertEquals("LINE_LOGIN", start.getString("loginType"));
        assertEquals(session, start.getString("sessionId"));
        // The START body carries the app, user, login type and session; returnTime and the STOP
        // body's playTime are expected to be 0 in this run.
        assertEquals(0, start.getLong("returnTime"));
        assertEquals(0, new JSONObject(server.requests().get(1).body).getLong("playTime"));
    }

    @Test
    public void loggingRules() throws Exception {
        // PURCHASE_ALL without a user id allows purchase logs but not START.
        GrowthyContext all = context(false, PURCHASE_ALL);
        assertTrue(all.canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE));
        assertFalse(all.canSendLogWithLoginType(GrowthyEvent.Type.START));
        // PURCHASE_NONE blocks purchase logs even for a LINE_LOGIN user while still allowing STOP.
        GrowthyContext none = context(false, PURCHASE_NONE);
        none.setUserId("u", LINE_LOGIN);
        assertFalse(none.canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE));
        assertTrue(none.canSendLogWithLoginType(GrowthyEvent.Type.STOP));
        // With trackAllUser and PURCHASE_ONLY, purchases are allowed before any user is set.
        GrowthyContext only = context(true, PURCHASE_ONLY);
        assertTrue(only.canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE));
        only.setUserId("u", BEFORE_LOGIN);
        only.postGrowthyEvent(new GrowthyStartEvent());
        only.postGrowthyEvent(new GrowthyStopEvent());
        // After a STOP, canSendLog refuses PURCHASE, and under PURCHASE_ONLY neither START nor
        // STOP reached the server within 300 ms.
        assertFalse(only.canSendLog(GrowthyEvent.Type.PURCHASE));
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void queuedPurchasesAreSentAtStopWhileStarted() throws Exception {
        GrowthyContext growthy = context(true, PURCHASE_ALL);
        growthy.setUserId("user-1", BEFORE_LOGIN);
        growthy.postGrowthyEvent(new GrowthyStartEvent());
        // Purchases queued between START and STOP are sent after the STOP log, in the order they
        // were queued, so the fourth request is coin.
        growthy.enquePurchaseObject(new JSONObject().put("productId", "gem").put("price", 120));
        growthy.enquePurchaseObject(new JSONObject().put("productId", "coin").put("price", 60));
        growthy.postGrowthyEvent(new GrowthyStopEvent());
        assertEquals(List.of("START", "STOP", "PURCHASE", "PURCHASE"), arrived(4));
        assertEquals("coin", new JSONObject(server.requests().get(3).body).getJSONObject("purchase").getString("productId"));
        // Once the session has stopped, further purchase logs are refused.
        assertFalse(growthy.canSendLog(GrowthyEvent.Type.PURCHASE));
    }

    @Test
    public void refusedPurchasesAreDiscarded() throws Exception {
        GrowthyContext growthy = context(false, PURCHASE_ONLY);
        growthy.setUserId("user-1", BEFORE_LOGIN);
        // BEFORE_LOGIN without trackAllUser refuses this flush and the item is discarded, so the
        // later flush as LINE_LOGIN finds nothing and logs that no purchase item exists.
        growthy.enquePurchaseObject(new JSONObject().put("productId", "gem"));
        growthy.flushPurchaseQueue();
        growthy.setUserId("user-1", LINE_LOGIN);
        growthy.flushPurchaseQueue();
        assertEquals("purchase item not exist.", ShadowLog.getLogsForTag("GrowthyContext").stream()
                .reduce((first, second) -> second).get().msg);
    }

    @Test
    public void advertisingInfoFirstRunAndIds() {
        GrowthyContext growthy = context(true, PURCHASE_ALL);
        // The first context built reports a first run and a second one in the same app does not,
        // so the flag outlives the instance.
        assertTrue(growthy.isFirstExecuted());
        assertFalse(context(true, PURCHASE_ALL).isFirstExecuted());
        growthy.setAdvertisingInfo(new AdvertisingInfo(UUID_1, true));
        // A non-UUID advertising id is ignored and the earlier valid info is kept.
        growthy.setAdvertisingInfo(new AdvertisingInfo("not-a-uuid", false));
        assertEquals(UUID_1, growthy.getAdvertisingInfo().getAdvertisingId());
        assertTrue(growthy.getAdvertisingInfo().getIsAdIdentifierEnabled());
        // Clearing leaves an empty id with the identifier marked disabled.
        growthy.clearAdvertisingInfo();
        assertEquals("", growthy.getAdvertisingInfo().getAdvertisingId());
        assertFalse(growthy.getAdvertisingInfo().getIsAdIdentifierEnabled());
        // Instance id is digits, a dash and four alphanumerics; session id gets a 0- prefix before
        // any session has started.
        assertTrue(growthy.getInstanceID().matches("\\d+-[A-Za-z0-9]{4}"));
        assertTrue(growthy.getSessionID().matches("0-\\d+-[A-Za-z0-9]{4}"));
        // Each getLogID call advances the leading counter, first 1 then 2.
        assertTrue(growthy.getLogID().matches("1-[A-Za-z0-9]{4}"));
        assertTrue(growthy.getLogID().matches("2-[A-Za-z0-9]{4}"));
    }
}
