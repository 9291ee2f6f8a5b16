package com.linecorp.common.android.growthy;

/**
 * Put on the context's event bus by registerGrowthyManager.
 */
class GrowthyOnlineManager {
}
