/*
 * Sends one batch of events. On success it deletes them from the event store and restarts the
 * delay timer. On failure it only logs, so the events stay stored for a later try.
 */
package com.appodeal.ads.services.stack_analytics.event_service

internal class TryReportJob(
    private val worker: EventWorker,
    private val events: List<RequestEvent>
) {
    suspend fun run() {
        ReportRequest(
            url = worker.url.orEmpty(),
            dataProvider = worker.dataProvider
        ).sendEvents(events).onSuccess {
            logDebug("Event [request] onSuccess")
            worker.eventStore.removeEvents(ArrayList(events.map { it.eventId }))
            worker.startReportDelayTimer()
        }.onFailure { ex ->
            logDebug("Event [request] ${ex.message.orEmpty()}")
        }
        // Releases the reporting flag claimed by the caller, after both success and failure.
        worker.reporting.compareAndSet(true, false)
    }
}

internal suspend fun EventWorker.reportEvents(events: List<RequestEvent>) {
    TryReportJob(this, events).run()
}
