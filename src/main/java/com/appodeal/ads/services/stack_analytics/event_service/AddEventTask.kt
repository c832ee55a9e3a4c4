/*
 * Wraps an event map in an EventPayload and adds it to the worker's store. AddEventTask holds that
 * suspend call until it is invoked.
 */
package com.appodeal.ads.services.stack_analytics.event_service

// Add Event functions

internal suspend fun EventWorker.addEventTask(payload: Map<String, Any?>) {
    eventStore.addEvent(EventPayload(payload))
}

internal class AddEventTask(
    private val worker: EventWorker,
    private val payload: Map<String, Any?>
) {
    suspend operator fun invoke() {
        worker.addEventTask(payload)
    }
}
