/*
 * Plays the game's side of in-app purchasing against a local GameServer and the billing client. It
 * configures IapConfig and PrefsStore, wires GooglePayManager's fields by hand, then runs a
 * restore on connect, a product query and a purchase of gem_100. Each step that reports through
 * payCallback gets a fresh printing callback, and the test blocks on the shared done flag until
 * that callback fires. Finally it prints every request the server recorded.
 */
package com.tools.iap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.tool.plugin.MainActivity;
import com.tool.stub.GameServer;
import com.tools.iap.google.GooglePayManager;
import com.tools.iap.google.QueryProductsListener;
import com.tools.iap.google.RestorePurchasesTask;
import com.tools.iap.utils.IapConfig;
import com.tools.iap.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import testsupport.Waits;

/**
 * Does the game scripts' part of purchases against the billing and pay server stand-ins:
 * connect and restore, query products, buy (the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseExample {
    /**
     * Set by the printing callback when a pay step reports; reset by printing() so each wait
     * tracks only its own step.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IapConfig.INSTANCE.baseUrl = server.baseUrl();
        IapConfig.INSTANCE.appId = "1001";
        PrefsStore.init(activity);
        GooglePayManager manager = GooglePayManager.getInstance();
        // The manager is its own purchase listener, so purchase updates from this client reach it.
        manager.billingClient = BillingClient.newBuilder(activity).setListener(manager).build();
        // price_amount_micros counts millionths of the currency unit, so 1990000 is 1.99 USD,
        // matching the "$1.99" text.
        manager.billingClient.addSkuDetails(new SkuDetails("{\"productId\":\"gem_100\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 Gems\"}"));
        manager.uid = "player-1";
        manager.packName = activity.getPackageName();
        manager.context = activity;
        // The order details are filled in before startPurchase reads them.
        manager.paymentInfo = new PaymentInfo();
        manager.paymentInfo.productId = "gem_100";
        manager.paymentInfo.price = "12";
        manager.paymentInfo.uid = "player-1";

        manager.payCallback = printing("restore");
        // Queued before connect(); the wait below ends only when the restore step reports through
        // payCallback.
        manager.pendingTasks.add(new RestorePurchasesTask(manager));
        manager.connect();
        Waits.until(() -> done);

        List<String> ids = Arrays.asList("gem_100", "unknown");
        // Asks for one listed id and one absent id; the same list also goes to
        // QueryProductsListener with the manager and the printing callback.
        manager.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids)
                .setType(BillingClient.SkuType.INAPP).build(), new QueryProductsListener(manager, new IQueryCallback() {
                    @Override
                    public void querySuccess(GoogleProduct[] products) {
                        for (GoogleProduct p : products) {
                            System.out.println("query: " + p.getProductIdentifier() + " " + p.getLocalizedTitle() + " "
                                    + p.getPrice() + " = " + p.getAmount() + " " + p.getCurrencyCode() + " " + p.getCurrencySymbol());
                        }
                    }

                    @Override
                    public void queryFailed(int code, String msg) {
                        System.out.println("query failed: " + code + " " + msg);
                    }
                }, ids));

        // printing() must come before startPurchase, or done would still be true from the restore
        // and the next wait would return at once.
        manager.payCallback = printing("buy");
        manager.startPurchase(activity, "gem_100");
        Waits.until(() -> done);
        for (GameServer.Request request : server.requests()) {
            System.out.println("server got: " + request);
        }
        server.stop();
    }

    /**
     * Resets done and returns a callback that prints the step's outcome and sets done on success
     * or failure alike, so either one ends the wait.
     */
    private IPayCallback printing(String step) {
        done = false;
        return new IPayCallback() {
            @Override
            public void onPaySuccess(String orderId) {
                System.out.println(step + ": paid, order " + orderId);
                done = true;
            }

            @Override
            public void onPayFailed(int code, String msg) {
                System.out.println(step + ": failed " + code + " " + msg);
                done = true;
            }
        };
    }
}
