/*
 * Wraps an event map as a Payload whose JSON form is built from that map on each call.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import org.json.JSONObject

class EventPayload(
    override val payload: Map<String, Any?>
) : Payload {
    override fun toJson(): JSONObject {
        return JSONObject(payload)
    }
}
