/*
 * Forwards each call to the shared w controller: the action and the message's JSON text go to
 * w.access$44600, whose returned string is passed to controller.b.
 */
package com.ironsource.sdk.controller;

import org.json.JSONObject;

final class w$8 implements x_2 {

    private w controller;

    w$8(w controller) {
        this.controller = controller;
    }
	
    @Override
    public final void a(String action, JSONObject message) {
        // message.toString() is called directly, so a null message throws NullPointerException
        // before the controller is reached.
        String callbackID = w.access$44600(controller, action, message.toString());
        controller.b(callbackID);
    }
}
