/*
 * Collects events and decides when to send them. Construction opens the store on the IO scope and
 * hands it a callback that may clear stored events. It also starts a delay timer at once, which
 * gates reporting. tryReport requires a connected device, a store larger than defaultReportSize,
 * an elapsed timer and a non-empty url. When all hold, it reads a batch and launches reportEvents
 * on ioScope. Every other outcome clears the reporting flag, and the flag is left untouched when a
 * report is launched.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import android.util.Log

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EventWorker(context: Context,
                  dataProvider: RequestData,
                  url: String?,
                  defaultReportSize: Long,
                  delayMillis: Long,
                  logLevel: String?,
                  eventStore: EventStore) {

    /**
     * Internal so that package-level extension functions such as checkStorageJob run on the same
     * IO scope.
     */
    internal val ioScope = CoroutineScope(Dispatchers.IO)
    private val timerScope = CoroutineScope(Dispatchers.Default)

    /**
     * tryReport only turns this from true to false, and only when it stops without launching a
     * report.
     */
    val reporting = AtomicBoolean(false)
    /**
     * Stays false until delayMillis has passed since the last startReportDelayTimer call, and
     * tryReport refuses to send while it is false.
     */
    private val readyToReport = AtomicBoolean(false)

    /**
     * Replaced by each tryReport call that launches a report.
     */
    private var reportJob: Job? = null

    val eventStore: EventStore

    val defaultReportSize: Long

    val dataProvider: RequestData

    val url: String?

    val delayMillis: Long

    val logLevel: String?

    init {
        this.eventStore = eventStore
        this.defaultReportSize = defaultReportSize
        this.dataProvider = dataProvider
        this.url = url
        this.delayMillis = delayMillis
        this.logLevel = logLevel

        ioScope.launch {
            // checkOrStartReportMonitoring is passed to open as a callback rather than called
            // here.
            eventStore.open(context, ::checkOrStartReportMonitoring)
        }

        // The timer starts regardless of whether the store has opened, so the delay counts from
        // construction.
        startReportDelayTimer()
    }

    private fun checkOrStartReportMonitoring() {
        if (StackAnalyticsService.Logger.isEnabled) {
            Log.d("StackAnalytics", "Event [check storage] ")
        }

        // The storage check is launched only when the level parsed from logLevel is none.
        if (LogLevel.parse(logLevel) == LogLevel.none) {
            ioScope.launch {
                checkStorageJob()
            }
        }
    }

    fun startReportDelayTimer() {
        if (StackAnalyticsService.Logger.isEnabled) {
            Log.d("StackAnalytics", "Event [start report delay timer] ")
        }
        // Resetting before launching means that a restart blocks reporting for a full new delay.
        readyToReport.set(false)
        // For example, with delayMillis 30000, readyToReport becomes true about 30 seconds after
        // this call.
        timerScope.launch {
            delay(delayMillis)
            if (StackAnalyticsService.Logger.isEnabled) {
                Log.d("StackAnalytics", "Event [report delay timer is ready] ")
            }
            readyToReport.set(true)
        }
    }

    companion object {
        // Sends stored events once the device is online, the store exceeds the
        // default report size and the delay timer has elapsed.
        fun EventWorker.tryReport() {
            if (!dataProvider.deviceData.isConnected) {
                if (StackAnalyticsService.Logger.isEnabled) {
                    Log.d(
                        "StackAnalytics",
                        "Event [report] stopping: worker offline."
                    )
                }
            } else {
                val storeSize = eventStore.size()
                // The store must strictly exceed the default size. With defaultReportSize 50, a
                // size of 50 stops here and 51 moves on.
                if (storeSize in 0..defaultReportSize) {
                    if (StackAnalyticsService.Logger.isEnabled) {
                        Log.d("StackAnalytics", "Event [report] stopping: store size not reached.")
                    }
                } else if (!readyToReport.get()) {
                    if (StackAnalyticsService.Logger.isEnabled) {
                        Log.d("StackAnalytics", "Event [report] stopping: time hasn't passed.")
                    }
                } else if (url.isNullOrEmpty()) {
                    if (StackAnalyticsService.Logger.isEnabled) {
                        Log.d("StackAnalytics", "Event [report] stopping: url is null or empty.")
                    }
                } else {
                    // The batch is read before launching, so the logged report size is that of the
                    // list passed to reportEvents.
                    val reportList = eventStore.getRequestEvents(defaultReportSize)

                    val report = "default report size: $defaultReportSize, report size: ${reportList.size}, storeSize: $storeSize"

                    if (StackAnalyticsService.Logger.isEnabled) {
                        Log.d("StackAnalytics", "Event [report] $report")
                    }

                    reportJob = ioScope.launch {
                        reportEvents(reportList)
                    }

                    if (StackAnalyticsService.Logger.isEnabled) {
                        Log.d("StackAnalytics", "Event [request] ")
                    }

                    // Returning here skips the reset below, so the reporting flag keeps its value
                    // while the report job runs.
                    return
                }
            }

            // Every stop path reaches this line. compareAndSet changes the flag only if it is
            // currently true.
            reporting.compareAndSet(true, false)
        }
    }
}
