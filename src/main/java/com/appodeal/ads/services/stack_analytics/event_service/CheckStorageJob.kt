package com.appodeal.ads.services.stack_analytics.event_service

internal suspend fun EventWorker.checkStorageJob() {
    // Launched on ioScope from checkOrStartReportMonitoring; it suspends until the store check
    // completes.
    eventStore.checkStorage()
}
