/*
 * Pairs an event payload with the id used to remove it after sending.
 */
package com.appodeal.ads.services.stack_analytics.event_service

internal data class RequestEvent(
    val eventId: Long,
    val payload: Payload
)
