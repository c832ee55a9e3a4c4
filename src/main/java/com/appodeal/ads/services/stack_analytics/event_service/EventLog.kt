/*
 * logDebug follows the same Logger switch. logError always writes at error level with the stack
 * trace, whatever the switch says.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.util.Log
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

internal fun logDebug(message: String) {
    if (StackAnalyticsService.Logger.isEnabled) {
        Log.d("StackAnalytics", message)
    }
}

internal fun logError(throwable: Throwable) {
    Log.e("StackAnalytics", "Exception", throwable)
}
