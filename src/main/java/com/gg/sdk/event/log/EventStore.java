package com.gg.sdk.event.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.callback.QueueListener;

/**
 * Keeps pending events in the app's storage, in order, as a JSON array of {name, data}, so that
 * events not yet sent survive a restart. Called only on the queue's executor thread.
 */
class EventStore implements QueueListener {

    private static final String KEY = "pending";
    private SharedPreferences preferences;
    private QueueCallback queue;

    @Override
    public void attach(Context context, QueueCallback queue) {
        this.preferences = context.getSharedPreferences("gg_event_log", Context.MODE_PRIVATE);
        this.queue = queue;
    }

    @Override
    public void onFlush() {
        JSONArray stored = load();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject item = stored.optJSONObject(i);
            JSONObject data = item.optJSONObject("data");
            // Keeps the stored key order, so that onRemove finds the same text.
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, data.opt(key));
            }
            queue.addToQueue(new LogEvent(item.optString("name"), map));
        }
        queue.start();
    }

    @Override
    public void onEnqueue(LogEvent event) {
        JSONArray stored = load();
        stored.put(toJson(event));
        save(stored);
        queue.start();
    }

    /**
     * Drops the first stored event with the same name and data.
     */
    @Override
    public void onRemove(LogEvent event) {
        JSONArray stored = load();
        String text = toJson(event).toString();
        for (int i = 0; i < stored.length(); i++) {
            if (text.equals(stored.optJSONObject(i).toString())) {
                stored.remove(i);
                save(stored);
                return;
            }
        }
    }

    private JSONObject toJson(LogEvent event) {
        JSONObject item = new JSONObject();
        try {
            item.put("name", event.getName());
            item.put("data", new JSONObject(event.getData()));
        } catch (JSONException e) {
            EventFactory.getDebugLogger().log(e.getMessage());
        }
        return item;
    }

    private JSONArray load() {
        try {
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray stored) {
        preferences.edit().putString(KEY, stored.toString()).apply();
    }
}
