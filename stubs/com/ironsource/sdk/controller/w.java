// Stand-in for the ad SDK's web controller; the ad SDK is not rebuilt. It builds a callback
// script from an action and its message text and "runs" it by writing it to the log. It has no
// anonymous or inner classes, since w$8 is the name of a top-level class.
package com.ironsource.sdk.controller;

import android.util.Log;

import org.json.JSONObject;

class w {
    static final String TAG = "AdController";

    static String access$44600(w controller, String action, String message) {
        return action + "(" + JSONObject.quote(message) + ");";
    }

    void b(String script) {
        Log.i(TAG, "run " + script);
    }
}
