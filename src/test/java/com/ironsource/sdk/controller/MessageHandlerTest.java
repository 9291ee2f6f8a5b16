/*
 * Robolectric test that hands a three-field JSON message to a x_2 built as new w$8(new w()) and
 * expects the first line logged under w.TAG to be a run call for onAdReady whose argument is the
 * message's full JSON text, quoted by JSONObject.quote.
 */
package com.ironsource.sdk.controller;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    @Test
    public void messageReachesTheControllerAsItsFullJsonText() throws Exception {
        JSONObject message = new JSONObject().put("adUnit", "rewarded").put("count", 2).put("ready", true);
        x_2 handler = new w$8(new w());
        handler.a("onAdReady", message);
        assertEquals("run onAdReady(" + JSONObject.quote(message.toString()) + ");",
                ShadowLog.getLogsForTag(w.TAG).get(0).msg);
    }
}
