package com.appodeal.ads.services.stack_analytics.event_service

internal suspend fun EventWorker.checkStorageJob() {
    // Launched on ioScope from checkOrStartReportMonitoring when the level is none: the stored
    // events are dropped, since nothing at that level is meant to be reported.
    eventStore.removeAllEvents()
}
