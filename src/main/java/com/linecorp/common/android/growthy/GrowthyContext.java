/*
 * Holds the per-instance state of an analytics logging client: app and user identity, session and
 * log identifiers, login type, a purchase-log queue, and play and return timing kept in shared
 * preferences. Events enter through postGrowthyEvent, which gates start events on a user ID and
 * the login and logging-option rules, then posts each accepted event on an event bus that the
 * server communicator and any registered online manager subscribe to. A stop event flushes queued
 * purchase objects as purchase events and clears the started flag that canSendLog checks before
 * canSendLogWithLoginType. Network work goes to a single-thread executor, so requests run one at a
 * time in submission order.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

class GrowthyContext {
    private static final String TAG = GrowthyContext.class.getSimpleName();
    private Context mAndroidContext;
    private ExecutorService mExecutorService;

    private String mAppId;
    private String mMarketCode;

    private ServerCommunicater mServerCommunicator;

    private String mUserId;
    private Bus mEventBus;

    private static final String DEFAULT_MARKET_CODE = "gp";
    private GrowthyManager.GrowthyLoggingOption mLoggingOption;

    private boolean mTrackAllUser;

    private String mAndroidId;

    private boolean mFirstExecuted;

    /**
     * mSessionIndex is the first part of each session ID and grows on every start attempt that has
     * a user ID; mSequenceIndex numbers log IDs within this instance.
     */
    private AtomicInteger mSessionIndex;
    private AtomicInteger mSequenceIndex;

    private Calendar mPlayStartTime;

    private AdvertisingInfo mAdvertisingInfo;

    /**
     * Whole seconds since the epoch at construction; session IDs store their offset from this
     * value.
     */
    private int mInstanceTime;
    private String mInstanceID;
    private String mSessionID;

    private GrowthyManager.LoginType mLoginType = GrowthyManager.LoginType.BEFORE_LOGIN;

    private boolean mStarted = false;
    /**
     * Every add and drain synchronizes on this queue itself, so enqueues that arrive during a
     * flush wait for it to finish.
     */
    private Queue<JSONObject> mQueuePurchaseLog;
    private GrowthyIABEventManager mIABEventManager;
    /**
     * The 62-character alphabet that randomString draws from.
     */
    private static String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    protected GrowthyContext(Context androidContext, String appId, GrowthyManager.GrowthyPhase phase,
                             boolean trackAllUser, GrowthyManager.GrowthyLoggingOption loggingOption) {
        mAndroidContext = androidContext;
        // Read once here; getAndroidId returns this cached value.
        mAndroidId = Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mQueuePurchaseLog = new LinkedList<>();
        // ThreadEnforcer.ANY lets post be called from any thread; Otto delivers each event on the
        // posting thread before post returns.
        mEventBus = new Bus(ThreadEnforcer.ANY);

        mExecutorService = Executors.newSingleThreadExecutor();

        mAppId = appId;
        mMarketCode = DEFAULT_MARKET_CODE;

        mTrackAllUser = trackAllUser;
        mLoggingOption = loggingOption;
        mAdvertisingInfo = new AdvertisingInfo("", false);

        if (TextUtils.isEmpty(mMarketCode)) {
            GLog.d(TAG, "market.code is null, so set " + DEFAULT_MARKET_CODE + " (dafault value)");
            mMarketCode = DEFAULT_MARKET_CODE;
        }

        // Must run after mAndroidContext is set, since checkFirstExecuted reads shared preferences
        // through getApplicationContext.
        mFirstExecuted = checkFirstExecuted();

        mServerCommunicator = new ServerCommunicater(phase, this);


        mSessionIndex = new AtomicInteger(0);
        mSequenceIndex = new AtomicInteger(0);

        mInstanceTime = (int)(System.currentTimeMillis() / 1000);
        // Example: with mInstanceTime 1000 the instance ID looks like "1000-aB3x".
        mInstanceID = String.format(Locale.ENGLISH, "%s-%s", mInstanceTime, randomString(4));
        // Called after both counters exist; at construction the index is 0 and the offset about 0,
        // giving an ID like "0-0-Xy9k".
        mSessionID = generateSessionId();

        mIABEventManager = new GrowthyIABEventManager(mAndroidContext);

        // The communicator subscribes only after every field is set, so no event reaches it from a
        // half-built context.
        mEventBus.register(mServerCommunicator);
    }

    /**
     * Android ID
     * @return Android ID
     */
    public String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Skipped when purchases are not logged at all; otherwise the in-app billing manager collects
     * purchase data.
     */
    protected void trackInAppPurchase() {
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }
        mIABEventManager.trackPurchaseData();
    }

    protected void enquePurchaseObject(JSONObject jsonObject) {
        synchronized(mQueuePurchaseLog) {
            mQueuePurchaseLog.add(jsonObject);
        }
    }

    /**
     * Requires purchase logging enabled, a non-empty user ID and a non-empty queue; each failed
     * check returns and leaves the queue as it is.
     */
    protected void flushPurchaseQueue() {
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }
        if(TextUtils.isEmpty(mUserId)) {
            GLog.d(TAG, "UserID is Empty. Cannot send purchase.");
            return;
        }
        synchronized(mQueuePurchaseLog) {
            if(mQueuePurchaseLog.size() == 0) {
                GLog.d(TAG, "purchase item not exist.");
                return;
            }

            // When the login rules forbid purchase logs, queued entries are discarded rather than
            // kept for a later flush.
            if(canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE) == false) {
                mQueuePurchaseLog.clear();
                return;
            }

            GLog.d(TAG, "flush purchase queue.");
            JSONArray jsonArray = new JSONArray();
            // Each object is removed and posted as a purchase event while the queue lock is held,
            // so bus handlers run inside the lock.
            while (mQueuePurchaseLog.isEmpty() == false) {
                JSONObject jsonObject = mQueuePurchaseLog.poll();
                jsonArray.put(jsonObject);
                this.postGrowthyEvent(new GrowthyPurchaseEvent(jsonObject));
            }
            GLog.d(TAG, "");
        }
    }

    /**
     * Example: session index 2, mInstanceTime 1000 and current time 1090 give "2-90-k3Pz".
     */
    private String generateSessionId() {
        int curTime = (int)(System.currentTimeMillis()/1000);
        int sessionTime = curTime - mInstanceTime;
        return mSessionIndex + "-" + sessionTime + "-" + randomString(4);
    }
    public boolean isFirstExecuted() {
        return mFirstExecuted;
    }

    /**
     * Returns true only when no positive first-run time is stored, and then stores the current
     * time, so later instances on the device return false; apply writes the preference
     * asynchronously.
     */
    private boolean checkFirstExecuted() {
        String GCKEY_FIRST_EXECUTE_TIME = "GROWTHY_Key_First_Execute_Time";

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("GROWTHY_COMMON_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        long firstExecuteTime = prefs.getLong(GCKEY_FIRST_EXECUTE_TIME, 0);
        boolean firstExecuted = (firstExecuteTime > 0) ? false : true;
        if (firstExecuted == false) {
            GLog.d(TAG, "first exection time : " + new Date(firstExecuteTime));
        } else {
            GLog.d(TAG, "first exection");
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(GCKEY_FIRST_EXECUTE_TIME, new Date().getTime());
            prefsEditor.apply();
        }
        return firstExecuted;
    }

    /**
     * Checks run in order: with PURCHASE_ALL a purchase passes regardless of login; with
     * PURCHASE_NONE a purchase fails; otherwise mTrackAllUser must be set or the login type must
     * be the one accepted value; finally PURCHASE_ONLY rejects any non-purchase type. Example:
     * PURCHASE_ONLY, START and mTrackAllUser true pass the login check but return false at the
     * last step.
     */
    protected boolean canSendLogWithLoginType(GrowthyEvent.Type eventType) {
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL && eventType == GrowthyEvent.Type.PURCHASE) {
            return true;
        } else if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE && eventType == GrowthyEvent.Type.PURCHASE) {
            GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")" );
            return false;
        }

        if(mTrackAllUser == true || mLoginType == GrowthyManager.LoginType.LINE_LOGIN) {
            // nop
        } else {
            GLog.d(TAG, ">> cannot send log. (login type : " + mLoginType + " / track all user : " + mTrackAllUser + ")" );
            return false;
        }

        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ONLY) {
            if(eventType == GrowthyEvent.Type.PURCHASE) {
                // nop
            } else {
                GLog.d(TAG, ">> cannot send log. (event type : " + eventType + " / logging option : " + mLoggingOption + ")" );
                return false;
            }
        }
        return true;
    }

    /**
     * The started flag is checked before the login and option rules, so no event type passes
     * between a stop and the next accepted start.
     */
    protected boolean canSendLog(GrowthyEvent.Type eventType) {
        if(mStarted == false) {
            GLog.d(TAG, ">> cannot send log. not started. (" + eventType + ")" );
            return false;
        }

        return this.canSendLogWithLoginType(eventType);
    }

    private void setStarted(boolean started) {
        mStarted = started;
    }

    /**
     * When the executor is missing or shut down the request is dropped with only a debug line, not
     * queued for later.
     */
    protected void submitNetworkRequest(Runnable runnable) {
        if(mExecutorService == null || mExecutorService.isShutdown()) {
            GLog.d(TAG, "executor is stopped. cannot send log.");
            return;
        }
        mExecutorService.submit(runnable);
    }

    protected void registerGrowthyManager(GrowthyOnlineManager onlineManager) {
        mEventBus.register(onlineManager);
    }

    /**
     * A start event is dropped, not posted, if already started, if the user ID is empty, or if the
     * login rules reject START; other event types are posted without checks.
     */
    protected void postGrowthyEvent(GrowthyEvent event) {
        if(event instanceof GrowthyStartEvent) {
            if(mStarted) {
                GLog.d(TAG, "Already Started.");
                return;
            }
            if(TextUtils.isEmpty(mUserId)) {
                GLog.d(TAG, "UserID is Empty. Cannot start GROWTHY.");
                return;
            }

            GLog.d(TAG, "GROWTHY Start.");
            // The index grows and the session ID is regenerated before the login check, so a
            // rejected start still uses up a session number and still runs purchase tracking.
            mSessionIndex.incrementAndGet();
            mSessionID = generateSessionId();
            trackInAppPurchase();
            if(this.canSendLogWithLoginType(GrowthyEvent.Type.START) == false) {
                return;
            }
            this.setStarted(true);
        }

        mEventBus.post(event);
        // A stop event is posted even when not started; the flush runs before mStarted is cleared,
        // so purchase events are posted while the context still counts as started.
        if (event instanceof GrowthyStopEvent) {
            GLog.d(TAG, "GROWTHY Stop.");
            this.flushPurchaseQueue();
            this.setStarted(false);
        }
    }

    protected String getAppId() {
        return mAppId;
    }

    protected String getMarketCode() {
        return mMarketCode;
    }

    protected GrowthyManager.LoginType getLoginType() {
        return mLoginType;
    }

    protected String getUserId() {
        return mUserId;
    }

    /**
     * Only updates identity; an already started session stays started, but later checks use the
     * new login type.
     */
    protected void setUserId(String userId, GrowthyManager.LoginType loginType) {
        mUserId = userId;
        mLoginType = loginType;
    }

    protected Context getApplicationContext() {
        return mAndroidContext;
    }

    protected void setApplicationContext(Context context) {
        mAndroidContext = context;
    }

    protected ServerCommunicater getServerCommunicater() {
        return mServerCommunicator;
    }

    /**
     * A null or malformed string makes UUID.fromString throw, and any exception gives false.
     */
    private boolean checkIsUuid(String uuidString) {
        try
        {
            UUID.fromString(uuidString);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Copies the values into the existing object instead of replacing it, so callers holding the
     * result of getAdvertisingInfo see the update; a non-UUID ID leaves the previous values
     * unchanged.
     */
    public void setAdvertisingInfo(AdvertisingInfo advertisingInfo) {
        if (checkIsUuid(advertisingInfo.getAdvertisingId())) {
            mAdvertisingInfo.setAdvertisingInfo(advertisingInfo.getAdvertisingId(), advertisingInfo.getIsAdIdentifierEnabled());
            GLog.d(TAG, "Set ADID: " + mAdvertisingInfo.getAdvertisingId() + " IsAdIdentifierEnabled: " + mAdvertisingInfo.getIsAdIdentifierEnabled());
        } else {
            GLog.e(TAG,"Invalid UUID string: " + advertisingInfo.getAdvertisingId());
        }
    }

    public void clearAdvertisingInfo() {
        mAdvertisingInfo.setAdvertisingInfo("", false);
        GLog.d(TAG, "Set ADID: " + mAdvertisingInfo.getAdvertisingId() + " IsAdIdentifierEnabled: " + mAdvertisingInfo.getIsAdIdentifierEnabled());
    }

    public AdvertisingInfo getAdvertisingInfo() {
        return mAdvertisingInfo;
    }

    /**
     * Gives whole seconds since the start time set by getReturnTime, or 0 if that was never
     * called. Example: start at 1,000,000 ms and now at 1,330,000 ms gives 330. Each call also
     * overwrites the stored finish time that the next getReturnTime measures from.
     */
    protected long getPlayTime() {
        if(mPlayStartTime == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        long timeInSeconds = (now.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000;

        // A zero or negative difference, such as after the clock moves back, is reported as 0.
        if(timeInSeconds <= 0) {
            GLog.d(TAG, "PlayTime is not under 0 seconds. playtime:" + timeInSeconds);
            timeInSeconds = 0;
        }

        GLog.d(TAG, "PlayTime : " + timeInSeconds + "s");

        saveFinishTimeToLocalCache();

        return timeInSeconds;
    }

    private void saveFinishTimeToLocalCache() {
        Context context = this.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "SCC_Play", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        DateFormat format = DateFormat.getInstance();
        // Stores local wall-clock seconds, UTC milliseconds plus the zone offset, as a string;
        // getReturnTime computes the current time the same way, so the offsets cancel.
        int timeInSecond = (int) ((now.getTimeInMillis() + calendar.getTimeZone().getOffset(now.getTimeInMillis())) / 1000);

        editor.putString("SCC_FinishTime", String.valueOf(timeInSecond));

        GLog.d(TAG,"save finish time : " + timeInSecond + ", formatted:" + format.format(now.getTime()));

        editor.apply();
    }

    /**
     * Returns whole minutes since the stored finish time, with 0 when nothing is stored and at
     * least 1 otherwise, then resets the play start to now and saves a new finish time. Example:
     * stored 5000 and now 5300 give 300 seconds, so 5 minutes; now 5030 gives 30 seconds, which
     * truncates to 0 and becomes 1.
     */
    protected long getReturnTime() {
        Context context = this.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "SCC_Play", Context.MODE_PRIVATE);

        String finishTime = sharedPref.getString("SCC_FinishTime", null);

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        int currentTime = (int) ((now.getTimeInMillis() + calendar.getTimeZone().getOffset(now.getTimeInMillis())) / 1000);

        GLog.d(TAG,"stored previous finish time : " + finishTime + " / current timestamp : " + currentTime);

        long returnTimeInMinutes = 0;

        if(finishTime != null) {
            // If the stored value does not parse as an int, the stack trace is printed and the
            // result stays 0.
            try {
                int returnTimeInSeconds = currentTime - Integer.parseInt(finishTime);
                returnTimeInMinutes = returnTimeInSeconds / 60;

                GLog.d(TAG, "returnTime : " + returnTimeInMinutes + "min (" + returnTimeInSeconds + "sec)");

                // Any gap under a minute, or a negative gap, becomes 1, so a stored finish time
                // never yields 0.
                if(returnTimeInMinutes <= 0) {
                    returnTimeInMinutes = 1;
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(mPlayStartTime == null) {
            mPlayStartTime = Calendar.getInstance();
        }

        mPlayStartTime.setTime(new Date());
        GLog.d(TAG,"new start time :" + mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));

        saveFinishTimeToLocalCache();

        return returnTimeInMinutes;
    }

    protected String getInstanceID() {
        return mInstanceID;
    }

    protected String getSessionID() {
        return mSessionID;
    }

    /**
     * The counter increments before use, so the third call returns an ID such as "3-Qa7b".
     */
    protected String getLogID() {
        return mSequenceIndex.incrementAndGet() + "-" + randomString(4);
    }

    /**
     * Each character is drawn uniformly from the 62-letter alphabet using a new Random for each
     * call.
     */
    private String randomString(int stringLength) {
        StringBuffer randomStringBuffer = new StringBuffer();
        Random rand = new Random();
        for (int i = 0; i < stringLength; i++) {
            char randomChar = letters.charAt(rand.nextInt(letters.length()));
            randomStringBuffer.append(randomChar);
        }
        return randomStringBuffer.toString();
    }
}
