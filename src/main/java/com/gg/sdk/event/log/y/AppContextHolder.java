/*
 * Exposes one public static Android Context slot for shared access.
 */
package com.gg.sdk.event.log.y;

import android.content.Context;

public class AppContextHolder {

    public static Context context;

}
