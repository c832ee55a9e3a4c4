/*
 * The storage behind event reporting. Events are added as payloads, read back in batches of up to
 * a limit as RequestEvents, and then removed by id or all at once. size gives the count held.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import org.json.JSONObject

/**
 * Runs once the store is open.
 */
typealias CheckStorageTask = () -> Unit

internal interface EventStore {
    /**
     * completionHandler runs once the store is open.
     */
    fun open(context: Context, completionHandler: CheckStorageTask)
    fun addEvent(eventPayload: EventPayload)
    fun getRequestEvents(limit: Long): List<RequestEvent>
    /**
     * The Boolean result reports whether the removal succeeded.
     */
    fun removeEvents(eventIdsToDelete: ArrayList<Long>): Boolean
    fun removeAllEvents(): Boolean
    fun size(): Long
}

interface StorableEvent {
    fun toMap(): Map<String, Any?>
}

interface Payload : StorableEvent {
    val payload: Map<String, Any?>
    fun toJson(): JSONObject

    /**
     * By default the stored map is the payload itself.
     */
    override fun toMap(): Map<String, Any?> = payload
}
