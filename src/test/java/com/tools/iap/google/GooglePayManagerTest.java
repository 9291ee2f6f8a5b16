/*
 * Robolectric tests that run GooglePayManager's purchase, restore and product-query paths against
 * a local GameServer for the pay endpoints and a billing client that is told which SKUs exist and
 * whether a launched flow ends paid. Outcomes are read from three places: the strings recorded by
 * the pay callback, the request paths and JSON bodies the server saw, and the PrefsStore entries
 * for order ids and retry counts. ownedPurchase creates a purchase the manager never heard about,
 * so restore, retry and already-owned handling can be tested on their own. Waits.until polls
 * because delivery and consumption finish on other threads.
 */
package com.tools.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.tool.plugin.MainActivity;
import com.tool.stub.GameServer;
import com.tools.iap.GoogleProduct;
import com.tools.iap.HashUtils;
import com.tools.iap.IPayCallback;
import com.tools.iap.IQueryCallback;
import com.tools.iap.PaymentInfo;
import com.tools.iap.utils.IapConfig;
import com.tools.iap.utils.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    /**
     * SKU JSON for gem_100; its price_amount_micros of 1990000 is the 1.99 price that getAmount
     * and the order's originalAmount are checked against.
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,"
            + "\"price_currency_code\":\"USD\",\"title\":\"100 Gems\",\"description\":\"A bag of gems\"}";

    private final List<String> results = new ArrayList<>();
    private GameServer server;
    private Activity activity;
    private GooglePayManager manager;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Server calls use this base URL and the app id, which appears in every pay path as
        // /pay/1001/.
        IapConfig.INSTANCE.baseUrl = server.baseUrl();
        IapConfig.INSTANCE.appId = "1001";
        IapConfig.INSTANCE.deviceId = "device-1";
        // PrefsStore must be initialised before the manager stores or reads order ids.
        PrefsStore.init(activity);
        manager = new GooglePayManager();
        // The manager is its own purchases listener, so launched flows report back through
        // onPurchasesUpdated.
        manager.billingClient = BillingClient.newBuilder(activity).setListener(manager).build();
        manager.billingClient.addSkuDetails(new SkuDetails(GEM));
        // uid u1 with gem_100 gives the order-id key HashUtils.hash("gem_100u1"), as built in
        // PurchaseCallback.
        manager.uid = "u1";
        manager.packName = activity.getPackageName();
        manager.context = activity;
        manager.paymentInfo = new PaymentInfo();
        manager.paymentInfo.productId = "gem_100";
        // Sent as the order amount, checked as 12 in the create request.
        manager.paymentInfo.price = "12";
        manager.paymentInfo.uid = "u1";
        manager.payCallback = payCallback();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records each outcome as success:orderId or failed:code.
     */
    private IPayCallback payCallback() {
        return new IPayCallback() {
            @Override
            public void onPaySuccess(String orderId) {
                results.add("success:" + orderId);
            }

            @Override
            public void onPayFailed(int code, String msg) {
                results.add("failed:" + code);
            }
        };
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (GameServer.Request request : server.requests()) {
            paths.add(request.path);
        }
        return paths;
    }

    /** A purchase owned in the billing client that the manager was not told of. */
    private Purchase ownedPurchase(String obfuscatedAccountId) throws Exception {
        // Its listener ignores updates, so the paid purchase stays owned and unprocessed.
        BillingClient silent = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        silent.addSkuDetails(new SkuDetails(GEM));
        silent.setPaid(true);
        // PurchaseCallback puts the server order id in this field; here it gets whatever string
        // the test passes.
        silent.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails(GEM)).setObfuscatedAccountId(obfuscatedAccountId).build());
        // Swapping clients makes the manager's own queries and consumes see this purchase.
        manager.billingClient = silent;
        return silent.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
    }

    @Test
    public void connectRunsRestoreAndReportsNothingToRestore() throws Exception {
        // Queued before connect, so it runs once the connection is set up.
        manager.pendingTasks.add(new RestorePurchasesTask(manager));
        manager.connect();
        Waits.until(() -> !results.isEmpty());
        // Nothing owned yields failed:1007, and the task queue is drained with connecting reset.
        assertEquals(Arrays.asList("failed:1007"), results);
        assertTrue(manager.pendingTasks.isEmpty());
        assertFalse(manager.connecting);
    }

    @Test
    public void restoreDeliversOwnedPurchaseAndUnknownOrderGoesToSecondVerify() throws Exception {
        // An account id the server does not know as an order.
        ownedPurchase("not-a-server-order");
        manager.pendingTasks.add(new RestorePurchasesTask(manager));
        manager.connect();
        Waits.until(() -> !results.isEmpty());
        // The callback gets failed:1015, while the purchase is still consumed after a second
        // verify.
        assertEquals(Arrays.asList("failed:1015"), results);
        Waits.until(() -> manager.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        assertEquals(Arrays.asList("/pay/1001/dispose/google/orderQuery/v1", "/pay/1001/dispose/google/secondVerify/v1"), paths());
        JSONObject verify = new JSONObject(server.requests().get(1).body);
        // The verify request is marked as a replenish and carries an errInfo text containing
        // 20021.
        assertTrue(verify.getBoolean("replenish"));
        assertEquals("服务器发货返回20021", verify.getString("errInfo"));
    }

    @Test
    public void queryProductsGivesProductsOrFails1013() throws Exception {
        List<Object> got = new ArrayList<>();
        IQueryCallback callback = new IQueryCallback() {
            @Override
            public void querySuccess(GoogleProduct[] products) {
                got.addAll(Arrays.asList(products));
            }

            @Override
            public void queryFailed(int code, String msg) {
                got.add(code);
            }
        };
        // The billing client answers synchronously here, so results can be read right after the
        // loop.
        for (String id : new String[] {"gem_100", "nothing"}) {
            List<String> ids = Arrays.asList(id);
            manager.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids)
                    .setType(BillingClient.SkuType.INAPP).build(), new QueryProductsListener(manager, callback, ids));
        }
        GoogleProduct gem = (GoogleProduct) got.get(0);
        assertEquals("$1.99", gem.getPrice());
        // 1990000 micros divided by 1000000 gives the 1.99 amount.
        assertEquals(1.99f, gem.getAmount(), 0.0001f);
        assertEquals("USD", gem.getCurrencyCode());
        assertEquals("$", gem.getCurrencySymbol());
        assertEquals("100 Gems", gem.getLocalizedTitle());
        assertEquals("A bag of gems", gem.getLocalizedDescription());
        assertEquals("gem_100", gem.getProductIdentifier());
        // An id with no SKU details fails with 1013.
        assertEquals(1013, got.get(1));
    }

    @Test
    public void unpaidPurchaseCreatesOrderThenEndsCanceled() throws Exception {
        manager.startPurchase(activity, "gem_100");
        Waits.until(() -> !results.isEmpty());
        // The flow ends unpaid, reported as failed:1011, after the create request was made.
        assertEquals(Arrays.asList("failed:1011"), results);
        JSONObject order = new JSONObject(server.requests().get(0).body);
        assertEquals("/pay/1001/order/create/v1", server.requests().get(0).path);
        assertEquals(12, order.getInt("amount"));
        // originalAmount is the micros value as text, not the price string.
        assertEquals("1990000", order.getString("originalAmount"));
        // The order id stays stored after a canceled flow.
        assertTrue(PrefsStore.instance.preferences.contains(HashUtils.hash("gem_100u1")));
    }

    @Test
    public void unknownProductFails1013() {
        manager.startPurchase(activity, "nothing");
        // Fails at once with 1013 and never contacts the server.
        assertEquals(Arrays.asList("failed:1013"), results);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredThenConsumed() throws Exception {
        manager.billingClient.setPaid(true);
        manager.startPurchase(activity, "gem_100");
        Waits.until(() -> !results.isEmpty());
        // The second request is the orderQuery, whose body carries the order id returned by
        // create.
        String orderId = new JSONObject(server.requests().get(1).body).getString("orderId");
        assertEquals(Arrays.asList("success:" + orderId), results);
        assertEquals("/pay/1001/dispose/google/orderQuery/v1", server.requests().get(1).path);
        // Successful delivery removes the stored order id and consumes the purchase.
        assertFalse(PrefsStore.instance.preferences.contains(HashUtils.hash("gem_100u1")));
        assertTrue(manager.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void failedDeliveryCountsRetriesAndTheSixthTryGoesToSecondVerify() throws Exception {
        Purchase purchase = ownedPurchase("order-7");
        // With the server down, delivery fails, the retry count for order-7 becomes 1 and
        // failed:1015 is reported.
        server.stop();
        manager.handlePurchase(purchase, false);
        Waits.until(() -> PrefsStore.instance.preferences.getInt("order-7:retry", 0) == 1);
        assertEquals(Arrays.asList("failed:1015"), results);

        server = GameServer.start();
        IapConfig.INSTANCE.baseUrl = server.baseUrl();
        // Preset to 5 so this call is the sixth try.
        PrefsStore.instance.preferences.edit().putInt("order-7:retry", 5).apply();
        manager.handlePurchase(purchase, false);
        // The retry key is gone as soon as handlePurchase returns, before any network result.
        assertFalse(PrefsStore.instance.preferences.contains("order-7:retry"));
        Waits.until(() -> manager.billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
        // At the limit only secondVerify is called, skipping orderQuery, and the purchase is
        // consumed.
        assertEquals(Arrays.asList("/pay/1001/dispose/google/secondVerify/v1"), paths());
        assertEquals("重试次数过多", new JSONObject(server.requests().get(0).body).getString("errInfo"));
    }

    @Test
    public void alreadyOwnedRedeliversOwnedPurchases() throws Exception {
        ownedPurchase("order-8");
        // ITEM_ALREADY_OWNED with a null list makes the manager look up owned purchases itself.
        manager.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        Waits.until(() -> server.requests().size() == 2);
        assertEquals(Arrays.asList("/pay/1001/dispose/google/orderQuery/v1", "/pay/1001/dispose/google/secondVerify/v1"), paths());
        // The first request, an orderQuery, is flagged as a replenish.
        assertTrue(new JSONObject(server.requests().get(0).body).getBoolean("replenish"));
    }
}
