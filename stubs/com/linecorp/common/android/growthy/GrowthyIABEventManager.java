// Stand-in for the reader of the Play store's purchase records, which is not rebuilt here: it
// reads nothing and only says so in the log.
package com.linecorp.common.android.growthy;

import android.content.Context;

class GrowthyIABEventManager {

    GrowthyIABEventManager(Context context) {
    }

    void trackPurchaseData() {
        GLog.d("GrowthyIABEventManager", "stand-in: Play store purchase records are not read");
    }
}
