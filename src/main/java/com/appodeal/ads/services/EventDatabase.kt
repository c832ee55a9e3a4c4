/*
 * Acts as both the analytics controller and its config. The config fields are read only once, when
 * initialize builds the EventWorker and the EventCollector around it. Until then collector is null
 * and logged events are dropped. initialize is synchronized and runs once; later calls return at
 * once.
 */
package com.appodeal.ads.services

import android.content.Context
import com.appodeal.ads.modules.common.internal.data.ApplicationData
import com.appodeal.ads.modules.common.internal.data.DeviceData
import com.appodeal.ads.modules.common.internal.data.UserPersonalData
import com.appodeal.ads.modules.common.internal.log.LogEvent
import com.appodeal.ads.services.stack_analytics.event_service.EventCollector
import com.appodeal.ads.services.stack_analytics.event_service.EventWorker
import com.appodeal.ads.services.stack_analytics.event_service.RequestData
import com.appodeal.ads.services.stack_analytics.event_service.SQLiteEventStore

class EventDatabase : StackAnalyticsController, StackAnalyticsController.Config {

    override var url: String? = null
    /**
     * Defaults passed to EventWorker: a report size of 50, and an interval of 60_000 ms, that is
     * one minute.
     */
    override var reportSize: Long = 50
    override var reportIntervalMillis: Long = 60_000
    override var logLevel: String? = null

    @Volatile
    private var collector: EventCollector? = null

    @Synchronized
    override fun initialize(context: Context, applicationData: ApplicationData, userPersonalData: UserPersonalData) {
        // A second call keeps the first collector, so config changes made since then have no
        // effect.
        if (collector != null) return
        val data = RequestData(context, DeviceData(context), applicationData, userPersonalData)
        collector = EventCollector(EventWorker(context, data, url, reportSize, reportIntervalMillis, logLevel, SQLiteEventStore()))
    }

    override suspend fun log(event: LogEvent) {
        // Before initialize this does nothing, and the event is lost.
        collector?.invoke(event)
    }
}
