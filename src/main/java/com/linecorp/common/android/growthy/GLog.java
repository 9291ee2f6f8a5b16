/*
 * Forwards growthy's debug and error messages to Android's Log under the caller's tag.
 */
package com.linecorp.common.android.growthy;

import android.util.Log;

class GLog {

    static void d(String tag, String message) {
        Log.d(tag, message);
    }

    static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
