package com.tools.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Order ids and retry counts kept across restarts. init must run before any purchase work.
 */
public class PrefsStore {
    public static PrefsStore instance;

    public final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getSharedPreferences("iap_orders", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PrefsStore(context.getApplicationContext());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
