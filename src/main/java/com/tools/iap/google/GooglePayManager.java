/*
 * Runs Google Play in-app purchases through one shared manager: it looks up product details, asks
 * the backend to create an order, takes in Play purchase updates, then has the backend confirm
 * delivery before the purchase is consumed. The backend order id is found from the Play account
 * identifier, or from preference entries keyed by the Google order id or by a hash of sku plus
 * uid. When no id is found, or after five failed deliveries, a second-verify request goes out
 * instead. Queued PendingTasks run on the main thread once a connection attempt ends.
 */
package com.tools.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.DefaultTaskExecutor;
import com.tools.iap.GoogleProduct;
import com.tools.iap.HashUtils;
import com.tools.iap.HttpRequest;
import com.tools.iap.IPayCallback;
import com.tools.iap.IapSdk;
import com.tools.iap.PaymentInfo;
import com.tools.iap.TaskExecutor;
import com.tools.iap.datalog.DataLogger;
import com.tools.iap.request.DefaultRequestDispatcher;
import com.tools.iap.request.RequestDispatcher;
import com.tools.iap.request.RequestTask;
import com.tools.iap.request.ResponseCallback;
import com.tools.iap.request.pay.CreateOrderApi;
import com.tools.iap.request.pay.OrderIdCallback;
import com.tools.iap.request.pay.OrderQueryApi;
import com.tools.iap.request.pay.OrderStatusCallback;
import com.tools.iap.request.pay.PayResultCallback;
import com.tools.iap.request.pay.SecondVerifyApi;
import com.tools.iap.utils.IapConfig;
import com.tools.iap.utils.PrefsStore;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the Play purchase-update listener, so onPurchasesUpdated is reached only if
 * billingClient was built with this instance as that listener.
 */
public class GooglePayManager implements PurchasesUpdatedListener {
    /**
     * The shared instance that getInstance creates on first use. It is public, so direct readers
     * may see null before the first call.
     */
    public static GooglePayManager instance;

    /**
     * Gets the outcome of the current purchase. notifyPayFailed and a confirmed delivery in
     * handlePurchase set it to null after calling it, so those paths report at most once.
     */
    public IPayCallback payCallback;
    /**
     * The purchase in progress. startPurchase reads its price, product id, uid, bind message and
     * region, and onPurchasesUpdated compares its productId with each purchase's sku.
     */
    public PaymentInfo paymentInfo;
    public BillingClient billingClient;
    /**
     * Sent in delivery and verify requests, and hashed together with the sku to form the fallback
     * preference key that maps to a backend order id.
     */
    public String uid;
    public String packName;
    /**
     * Used only to read the app's versionName for the clientVer request field.
     */
    public Context context;
    /**
     * True while a startConnection call is outstanding. connect returns early while it is set, so
     * attempts never overlap.
     */
    public boolean connecting = false;
    /**
     * Runs queued tasks on the main looper after a connection attempt finishes.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tasks waiting for the next connection attempt. Each is removed and posted once, whether
     * setup finishes or the service disconnects.
     */
    public List<PendingTask> pendingTasks = new ArrayList<>();

    /**
     * Double-checked creation under the class lock, so that simultaneous first calls build only
     * one manager.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the flag on the given manager and returns the same value, e.g. setConnecting(m, false)
     * returns false.
     */
    public static boolean setConnecting(GooglePayManager manager, boolean connecting) {
        manager.connecting = connecting;
        return connecting;
    }

    /**
     * Starts one Play connection. Queued tasks learn how it went through their disconnected and
     * setupResult fields, which are set before the task is posted.
     */
    public final void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag is cleared before any task runs, so a task may call connect again.
                connecting = false;
                if (pendingTasks.size() > 0) {
                    // Iterates over a copy because entries are removed from pendingTasks inside
                    // the loop.
                    List<PendingTask> tasks = new ArrayList<>(pendingTasks);
                    for (PendingTask pendingTask : tasks) {
                        // Clears a disconnected flag left over from an earlier attempt, so a task
                        // posted here sees only the setup result.
                        pendingTask.disconnected = false;
                        pendingTask.setupResult = billingResult;
                        pendingTasks.remove(pendingTask);
                        handler.post(pendingTask);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connecting = false;
                if (pendingTasks.size() > 0) {
                    List<PendingTask> tasks = new ArrayList<>(pendingTasks);
                    for (PendingTask pendingTask : tasks) {
                        // setupResult is left untouched here, so a task that never went through a
                        // setup still holds null.
                        pendingTask.disconnected = true;
                        handler.post(pendingTask);
                        pendingTasks.remove(pendingTask);
                    }
                }
            }
        });
    }

    /**
     * Queries owned in-app items synchronously and passes each one to handlePurchase with
     * replenish true, marking it as a recovery rather than a fresh payment.
     */
    public final void restorePurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true);
            }
        } else {
            // With nothing owned, the pay callback gets failure 1007.
            notifyPayFailed(1007, "没有未完成的订单");
        }
    }

    /**
     * Looks up the Play sku details for productId, then posts a create-order request to the
     * backend. The response reaches a PurchaseCallback, built with those details and the activity,
     * through OrderIdCallback.
     */
    public final void startPurchase(Activity activity, String productId) {
        List<String> skulist = new ArrayList<>();
        skulist.add(productId);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skulist).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            // Only the first result is used, since the query asks for a single
                            // sku.
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            DataLogger.instance.log("服务器下单", skuDetails.getSku());
                            IapSdk.getPayService();
                            CreateOrderApi createOrderApi = new CreateOrderApi();
                            PaymentInfo info = paymentInfo;
                            String packageName = activity.getPackageName();
                            String priceCurrencyCode = skuDetails.getPriceCurrencyCode();
                            long priceAmountMicros = skuDetails.getPriceAmountMicros();
                            PurchaseCallback purchaseCallback = new PurchaseCallback(GooglePayManager.this, skuDetails, activity);
                            JSONObject object = new JSONObject();
                            int amount = 0;
                            try {
                                // The amount is the integer value of paymentInfo's price: "6"
                                // gives 6, while "0.99" throws and leaves 0.
                                amount = Integer.parseInt(info.getPrice());
                            } catch (Exception e) {
                                // 价格不是整数时金额按 0 上报
                            }
                            try {
                                object.put("packName", packageName);
                                object.put("partnerId", "google");
                                object.put("amount", amount);
                                object.put("originalProductId", info.getProductId());
                                object.put("productId", info.getProductId());
                                object.put("originalCurrency", priceCurrencyCode);
                                // Play's micro-unit price is sent as text, e.g. 0.99 in the store
                                // currency is sent as "990000".
                                object.put("originalAmount", String.valueOf(priceAmountMicros));
                                object.put("clientBindMsg", info.getClientBindMsg());
                                object.put("partnerUid", "");
                                object.put("uid", info.getUid());
                                object.put("regionKey", info.getRegionKey());
                                IapConfig config = IapConfig.INSTANCE;
                                String url = config.baseUrl + "pay/" + config.appId + "/order/create/v1";
                                HttpRequest request = new HttpRequest(url, object.toString());
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("packName", packageName);
                                headers.put("uid", info.getUid());
                                request.headers = headers;
                                RequestDispatcher dispatcher = IapSdk.getRequestDispatcher();
                                OrderIdCallback orderIdCallback = new OrderIdCallback(createOrderApi, purchaseCallback);
                                // The casts expect the default dispatcher and executor. Any other
                                // implementation throws ClassCastException, which the catch below
                                // turns into a -2 failure on the purchase callback.
                                DefaultRequestDispatcher defaultDispatcher = (DefaultRequestDispatcher) dispatcher;
                                TaskExecutor executor = defaultDispatcher.executor;
                                RequestTask task = new RequestTask(defaultDispatcher, request, orderIdCallback);
                                ((DefaultTaskExecutor) executor).execute(task);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A JSON or dispatch error is reported through the purchase
                                // callback with the request body attached.
                                purchaseCallback.onFailure(-2, "参数错误，" + object.toString(), null);
                            }
                        } else {
                            // Reached when no sku came back, e.g. for an unknown product id. The
                            // Play code and debug text are added when a result exists.
                            String errorMsg = "google IAP failed";
                            if (billingResult != null) {
                                errorMsg = "google IAP failed, code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage();
                            }
                            notifyPayFailed(1013, errorMsg);
                        }
                    }
                }
        );
    }

    /**
     * Consumes the purchase token so the item can be bought again. ConsumeListener clears the
     * local order entries once Play reports OK.
     */
    public static void consumePurchase(GooglePayManager manager, Purchase purchase, String orderId) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        DataLogger.instance.log("消耗谷歌订单：" + purchase.getOrderId(), purchase.getSku());
        manager.billingClient.consumeAsync(builder.build(), new ConsumeListener(manager, purchase));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Maps Play results to callback outcomes: cancel gives 1011 with an empty message, OK
        // delivers each purchase, already-owned recovers the owned items, and anything else gives
        // 1007 with the code and debug text.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            notifyPayFailed(1011, "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //支付成功
            if (payCallback != null) {
                // Purchases are handled only while a pay callback is set. With none set, the OK
                // result is dropped.
                for (Purchase purchase : purchases) {
                    String goid = null;
                    // For the product being bought, putString with null removes the entry keyed by
                    // the Google order id, because SharedPreferences treats null as removal.
                    // handlePurchase then finds the order id through the account identifier or the
                    // sku+uid key.
                    if (purchase.getSku().equals(paymentInfo.productId)) {
                        PrefsStore prefsStore = PrefsStore.instance;
                        String orderId = purchase.getOrderId();
                        SharedPreferences.Editor editor = prefsStore.preferences.edit();
                        editor.putString(orderId, null);
                        editor.apply();
                    }
                    DataLogger.instance.log("支付成功，订单号：" + goid + "，谷歌订单号：" + purchase.getOrderId(), purchase.getSku());
                    handlePurchase(purchase, false);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //处理未完成的交易
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // With nothing owned, it returns without notifying the pay callback.
            if (purchasesResult == null || purchasesResult.getPurchasesList() == null || purchasesResult.getPurchasesList().size() <= 0) {
                return;
            }
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                DataLogger.instance.log("有未完成的交易，谷歌订单号：" + purchase.getOrderId(), purchase.getSku());
                // replenish true marks these as recovered rather than fresh payments.
                handlePurchase(purchase, true);
            }
        } else {
            String errorMsg = "google IAP failed, code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage();
            notifyPayFailed(1007, errorMsg);
        }
    }

    /**
     * Finds the backend order id from the first non-empty source: the account identifier, the
     * entry keyed by Google order id, or the entry keyed by the sku+uid hash. It then asks the
     * backend to deliver the purchase. With no id, or with five recorded failures, secondVerify is
     * used instead.
     */
    public final void handlePurchase(Purchase purchase, boolean replenish) {
        String obfuscatedAccountId = null;
        if (purchase.getAccountIdentifiers() != null) {
            obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            DataLogger.instance.log("读取谷歌透传里的订单号：" + obfuscatedAccountId, purchase.getSku());
        }
        if (IapSdk.isEmpty(obfuscatedAccountId)) {
            PrefsStore prefsStore = PrefsStore.instance;
            String orderId = purchase.getOrderId();
            if (prefsStore.preferences.contains(orderId)) {
                obfuscatedAccountId = prefsStore.preferences.getString(orderId, "");
            } else {
                obfuscatedAccountId = "";
            }
            DataLogger.instance.log("读取客户端关联谷歌订单的订单号：" + obfuscatedAccountId + "，谷歌订单号：" + purchase.getOrderId(), purchase.getSku());
        }
        if (IapSdk.isEmpty(obfuscatedAccountId)) {
            PrefsStore prefsStore = PrefsStore.instance;
            // The same key that ConsumeListener removes once consumption succeeds.
            String key = HashUtils.hash(purchase.getSku() + uid);
            if (prefsStore.preferences.contains(key)) {
                obfuscatedAccountId = prefsStore.preferences.getString(key, "");
            } else {
                obfuscatedAccountId = "";
            }
            DataLogger.instance.log("读取客户端关联uid和productid的订单号：" + obfuscatedAccountId + "，uid：" + uid, purchase.getSku());
        }
        if (IapSdk.isEmpty(obfuscatedAccountId)) {
            // 本地没有关联的订单号，交给服务器二次校验
            secondVerify(purchase, "本地没找到关联的orderid", replenish);
            return;
        }
        PrefsStore prefsStore = PrefsStore.instance;
        // The failure count for this order is kept under "<orderId>:retry" and written by the
        // failure callback below.
        String retryKey = obfuscatedAccountId + ":retry";
        int retry;
        if (prefsStore.preferences.contains(retryKey)) {
            retry = prefsStore.preferences.getInt(retryKey, 0);
        } else {
            retry = 0;
        }
        // Exactly five failures switch to second verification and reset the counter: five failing
        // queries raise the count from 0 to 5, so the sixth call ends here instead of querying
        // again.
        if (retry == 5) {
            DataLogger.instance.log("服务器发货失败五次，orderId：" + obfuscatedAccountId, purchase.getSku());
            secondVerify(purchase, "重试次数过多", replenish);
            PrefsStore.instance.remove(obfuscatedAccountId + ":retry");
            return;
        }
        DataLogger.instance.log("服务器发货：" + obfuscatedAccountId + "，发货次数：" + retry, purchase.getSku());
        IapSdk.getPayService();
        OrderQueryApi orderQueryApi = new OrderQueryApi();
        String versionName = "";
        try {
            // versionName stays empty if the package lookup fails.
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        final String orderId = obfuscatedAccountId;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is taken as the backend's order id. It may differ from the local id,
                // so the retry entries for both are removed.
                String newOrderId = (String) result;
                IPayCallback payCallback = GooglePayManager.this.payCallback;
                if (payCallback != null) {
                    // Success is reported with the locally found id, and the callback is cleared
                    // so it is not called again.
                    payCallback.onPaySuccess(orderId);
                    GooglePayManager.this.payCallback = null;
                }
                DataLogger.instance.log("服务器发货成功：" + newOrderId, purchase.getSku());
                PrefsStore.instance.remove(orderId + ":retry");
                PrefsStore.instance.remove(newOrderId + ":retry");
                // Consuming only after the backend confirms delivery keeps an undelivered purchase
                // owned, so restorePurchases or the already-owned path can pick it up later.
                consumePurchase(GooglePayManager.this, purchase, newOrderId);
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                // Every failure is reported to the pay callback and clears it, while the purchase
                // stays unconsumed for a later attempt.
                notifyPayFailed(1015, msg);
                DataLogger.instance.log("服务器发货失败：" + code + "，msg：" + msg, purchase.getSku());
                PrefsStore store = PrefsStore.instance;
                String key = orderId + ":retry";
                int retryCount = 0;
                if (store.preferences.contains(key)) {
                    retryCount = store.preferences.getInt(key, 0);
                }
                // Code 20021 goes straight to second verification and clears the counter. Any
                // other code adds one, e.g. 4 becomes 5, so the next call takes the retry-limit
                // path.
                if (20021 == code) {
                    secondVerify(purchase, "服务器发货返回20021", replenish);
                    PrefsStore.instance.remove(orderId + ":retry");
                } else {
                    retryCount++;
                    SharedPreferences.Editor editor = PrefsStore.instance.preferences.edit();
                    editor.putInt(orderId + ":retry", retryCount);
                    editor.apply();
                }
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", obfuscatedAccountId);
            object.put("uid", uid);
            object.put("packName", packName);
            object.put("jsonData", originalJson);
            object.put("signature", signature);
            object.put("replenish", replenish);
            object.put("clientVer", versionName);
            IapConfig config = IapConfig.INSTANCE;
            object.put("deviceId", config.deviceId);
            String url = config.baseUrl + "pay/" + config.appId + "/dispose/google/orderQuery/v1";
            HttpRequest request = new HttpRequest(url, object.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("packName", packName);
            headers.put("uid", uid);
            request.headers = headers;
            request.timeout = 60000;
            RequestDispatcher dispatcher = IapSdk.getRequestDispatcher();
            OrderStatusCallback statusCallback = new OrderStatusCallback(orderQueryApi, callback);
            DefaultRequestDispatcher defaultDispatcher = (DefaultRequestDispatcher) dispatcher;
            TaskExecutor executor = defaultDispatcher.executor;
            RequestTask task = new RequestTask(defaultDispatcher, request, statusCallback);
            ((DefaultTaskExecutor) executor).execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON or dispatch error takes the same failure path with code -2, so it also counts
            // toward the retry limit.
            callback.onFailure(-2, "参数错误，" + object.toString(), null);
        }
    }

    /**
     * Sends the raw purchase JSON and signature with errInfo but no order id. On success the
     * purchase is consumed and the pay callback gets an empty order id. On failure only a log is
     * written and the purchase stays unconsumed.
     */
    public final void secondVerify(Purchase purchase, String errInfo, boolean replenish) {
        IapSdk.getPayService();
        SecondVerifyApi secondVerifyApi = new SecondVerifyApi();
        String versionName;
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        String signature = purchase.getSignature();
        String originalJson = purchase.getOriginalJson();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Consumption is requested before the pay callback is told.
                consumePurchase(GooglePayManager.this, purchase, null);
                IPayCallback payCallback = GooglePayManager.this.payCallback;
                if (payCallback != null) {
                    payCallback.onPaySuccess("");
                }
                DataLogger.instance.log("未找到和谷歌订单相关联的订单", purchase.getSku());
            }

            @Override
            public void onFailure(int code, String msg, String data) {
                DataLogger.instance.log("二次发货失败：" + msg, purchase.getSku());
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("packName", packName);
            object.put("jsonData", originalJson);
            object.put("signature", signature);
            object.put("clientVer", versionName);
            object.put("errInfo", errInfo);
            object.put("replenish", replenish);
            IapConfig config = IapConfig.INSTANCE;
            object.put("deviceId", config.deviceId);
            String url = config.baseUrl + "pay/" + config.appId + "/dispose/google/secondVerify/v1";
            HttpRequest request = new HttpRequest(url, object.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("packName", packName);
            headers.put("uid", uid);
            request.headers = headers;
            request.timeout = 60000;
            RequestDispatcher dispatcher = IapSdk.getRequestDispatcher();
            PayResultCallback resultCallback = new PayResultCallback(secondVerifyApi, callback);
            DefaultRequestDispatcher defaultDispatcher = (DefaultRequestDispatcher) dispatcher;
            TaskExecutor executor = defaultDispatcher.executor;
            RequestTask task = new RequestTask(defaultDispatcher, request, resultCallback);
            ((DefaultTaskExecutor) executor).execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            // A JSON or dispatch error is only logged through the failure callback, leaving the
            // purchase owned.
            callback.onFailure(-2, "参数错误，" + object.toString(), null);
        }
    }

    /**
     * Calls the pay callback once and then clears it, so a later failure or success for the same
     * purchase never reaches it. The log line is written either way and allows a null paymentInfo.
     */
    public final void notifyPayFailed(int errorCode, String msg) {
        if (payCallback != null) {
            payCallback.onPayFailed(errorCode, msg);
            payCallback = null;
        }
        DataLogger.instance.log("购买失败，" + msg, paymentInfo == null ? "" : paymentInfo.getProductId());
    }

    /**
     * Converts Play sku details into SDK products, one per entry in the same order. An empty list
     * gives an empty array.
     */
    public static GoogleProduct[] toGoogleProducts(List<SkuDetails> skuDetailsList) {
        GoogleProduct[] products = new GoogleProduct[skuDetailsList.size()];
        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            GoogleProduct product = new GoogleProduct();
            product.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Micro units are divided by one million, e.g. 990000 gives 0.99f.
            product.setAmount(skuDetails.getPriceAmountMicros() / (1000f * 1000f));
            product.setPrice(skuDetails.getPrice());
            try {
                // Currency.getInstance throws for a code it does not recognize. The symbol is then
                // left unset while the other fields are still filled in.
                String symbol = Currency.getInstance(skuDetails.getPriceCurrencyCode()).getSymbol();
                product.setCurrencySymbol(symbol);
            } catch (Exception e) {
                e.printStackTrace();
            }
            product.setLocalizedDescription(skuDetails.getDescription());
            product.setLocalizedTitle(skuDetails.getTitle());
            product.setProductIdentifier(skuDetails.getSku());
            products[i] = product;
        }
        return products;
    }

    /**
     * Work deferred until a connection attempt ends. connect sets disconnected and setupResult
     * before posting the task to the main handler, so run should check them first. As an inner
     * class, each task is bound to a manager.
     */
    public abstract class PendingTask implements Runnable {
        public boolean disconnected;
        public BillingResult setupResult;
    }
}
