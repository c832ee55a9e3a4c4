/*
 * Debug logging behind a volatile flag that is off by default. Each line reads "component [tag]
 * message" under the tag StackAnalytics.
 */
package com.appodeal.ads.services.stack_analytics

import android.util.Log

object StackAnalyticsService {

    object Logger {
        @Volatile
        var isEnabled = false
    }

    fun log(component: String, tag: String, message: String) {
        if (Logger.isEnabled) {
            Log.d("StackAnalytics", "$component [$tag] $message")
        }
    }
}
