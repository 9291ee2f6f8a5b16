/*
 * Subscribes to the analytics event bus. For each event the context allows, it builds one JSON log
 * of shared identity fields plus one type-specific field, then hands an HTTP POST of that log to
 * the context's network submission. The JSON is built on the posting thread; only the finished
 * text and the server address reach the network task.
 */
package com.linecorp.common.android.growthy;

import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each bus event that the context lets through into one JSON log and posts it to the
 * analytics server of the phase. The server's address is the system property
 * growthy.server.<phase in lower case>; without it logs are dropped.
 */
class ServerCommunicater {
    private static final String TAG = ServerCommunicater.class.getSimpleName();
    private final GrowthyManager.GrowthyPhase mPhase;
    private final GrowthyContext mContext;

    ServerCommunicater(GrowthyManager.GrowthyPhase phase, GrowthyContext context) {
        mPhase = phase;
        mContext = context;
    }

    @Subscribe
    public void onEvent(GrowthyEvent event) {
        // Filtering by type comes first, so rejected events cost no property lookup or JSON work.
        if (!mContext.canSendLog(event.getType())) {
            return;
        }
        final String server = System.getProperty("growthy.server." + mPhase.name().toLowerCase(Locale.ENGLISH));
        if (server == null) {
            GLog.d(TAG, "no server for phase " + mPhase + ", log dropped: " + event.getType());
            return;
        }
        final String log;
        try {
            // Built now rather than in the network task, so the log holds the context's ids and
            // times as they were when the event arrived.
            log = buildLog(event).toString();
        } catch (JSONException e) {
            GLog.e(TAG, "cannot build log: " + e.getMessage());
            return;
        }
        // The task captures only two strings, so later changes to the context do not alter what is
        // sent.
        mContext.submitNetworkRequest(new Runnable() {
            @Override
            public void run() {
                post(server, log);
            }
        });
    }

    private JSONObject buildLog(GrowthyEvent event) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("type", event.getType().name());
        log.put("appId", mContext.getAppId());
        log.put("marketCode", mContext.getMarketCode());
        log.put("userId", mContext.getUserId());
        log.put("loginType", mContext.getLoginType().name());
        log.put("androidId", mContext.getAndroidId());
        log.put("advertisingId", mContext.getAdvertisingInfo().getAdvertisingId());
        log.put("instanceId", mContext.getInstanceID());
        log.put("sessionId", mContext.getSessionID());
        log.put("logId", mContext.getLogID());
        // At most one of these fields is added; events of any other subclass carry only the shared
        // fields.
        if (event instanceof GrowthyStartEvent) {
            log.put("returnTime", mContext.getReturnTime());
        } else if (event instanceof GrowthyStopEvent) {
            log.put("playTime", mContext.getPlayTime());
        } else if (event instanceof GrowthyPurchaseEvent) {
            log.put("purchase", ((GrowthyPurchaseEvent) event).getPurchase());
        }
        return log;
    }

    private void post(String server, String log) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(log.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above expose the error stream, which can be null, hence the
            // check; the response body itself is never read.
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            connection.disconnect();
            GLog.d(TAG, "log sent, status " + status);
        } catch (Exception e) {
            GLog.e(TAG, "log not sent: " + e.getMessage());
        }
    }
}
