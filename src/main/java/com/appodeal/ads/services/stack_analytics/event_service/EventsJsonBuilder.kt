/*
 * Fills a JSON array with each event's payload converted by toJson, in list order.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.ext.JsonArrayBuilder

internal class EventsJsonBuilder(private val events: List<RequestEvent>) : Function1<JsonArrayBuilder, Unit> {
    override fun invoke(builder: JsonArrayBuilder) {
        builder.putValues(events.map { it.payload.toJson() })
    }
}
