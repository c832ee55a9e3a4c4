/*
 * Filters incoming log events by the worker's level, turns each one into a flat payload map, and
 * stores it through the worker's IO scope. It then starts a report if none is running. invoke
 * returns before storing or reporting finishes.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.modules.common.internal.log.LogEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

internal class EventCollector(private val worker: EventWorker) : suspend (LogEvent) -> Unit {

    override suspend fun invoke(event: LogEvent) {
        logDebug("Event [add] ")

        // Events more verbose than the configured level are dropped
        if (LogLevel.LogLevelParser.parse(worker.logLevel).priority < LogLevel.LogLevelParser.parse(event.logLevel).priority) {
            // With a worker level of debug (1), a verbose (2) event returns here. An unrecognised
            // worker level parses to none, so every debug and verbose event is dropped.
            return
        }

        val data = worker.dataProvider
        val payload = mapOf(
            "key" to event.key,
            "event" to event.event,
            "message" to (event.message ?: ""),
            "log_level" to event.logLevel,
            "timestamp" to SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault()
            ).format(Date()),
            "session_uuid" to data.applicationData.sessionUuid.orEmpty(),
            "session_uptime_m" to data.applicationData.uptimeMono
        )

        val addEventTask = AddEventTask(
            worker = worker,
            payload = payload
        )

        logDebug("Event [report] ")
        worker.ioScope.launch {
            addEventTask()
            // Only the coroutine that flips the flag reports. Other events stay stored for a later
            // report. When a report throws, the flag is reset so that later reporting is not
            // blocked.
            if (worker.reporting.compareAndSet(false, true)) {
                try {
                    with(EventWorker) { worker.tryReport() }
                } catch (t: Throwable) {
                    worker.reporting.set(false)
                    logError(t)
                }
            }
        }
    }
}
