package com.ironsource.sdk.controller;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Hands the ad controller's message handler an action and a message; the stand-in controller
 * prints the callback script it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMessageExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        new w$8(new w()).a("onRewardedVideoAdRewarded",
                new JSONObject().put("placement", "DefaultRewardedVideo").put("rewardAmount", 10));
    }
}
