// Stand-in for the ad SDK web controller's message handler interface; the ad SDK is not rebuilt.
package com.ironsource.sdk.controller;

import org.json.JSONObject;

interface x_2 {
    void a(String action, JSONObject message);
}
