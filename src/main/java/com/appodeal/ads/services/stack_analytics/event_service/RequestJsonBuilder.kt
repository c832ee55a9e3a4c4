/*
 * Builds the top-level report body: an "events" array from the event list and an "appodeal" object
 * of app and user details from RequestData.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.ext.JsonObjectBuilder
import com.appodeal.ads.ext.jsonArray
import com.appodeal.ads.ext.jsonObject

internal class RequestJsonBuilder(
    private val events: List<RequestEvent>,
    private val data: RequestData,
) : Function1<JsonObjectBuilder, Unit> {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.hasArray("events", jsonArray(EventsJsonBuilder(events)))
        builder.hasObject("appodeal", jsonObject(AppInfoJsonBuilder(data)))
    }
}
