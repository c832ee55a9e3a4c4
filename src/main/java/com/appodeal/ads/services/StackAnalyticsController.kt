package com.appodeal.ads.services

import android.content.Context
import com.appodeal.ads.modules.common.internal.data.ApplicationData
import com.appodeal.ads.modules.common.internal.data.UserPersonalData
import com.appodeal.ads.modules.common.internal.log.LogEvent

/**
 * The analytics service: started once with the app's data, then handed every LogEvent.
 */
interface StackAnalyticsController {

    fun initialize(context: Context, applicationData: ApplicationData, userPersonalData: UserPersonalData)

    suspend fun log(event: LogEvent)

    /**
     * Read when initialize builds the worker, so values set afterwards take no effect.
     */
    interface Config {
        var url: String?
        var reportSize: Long
        var reportIntervalMillis: Long
        var logLevel: String?
    }
}
