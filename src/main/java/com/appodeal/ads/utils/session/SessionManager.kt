/*
 * SessionManager is the contract for tracking app sessions: it starts tracking, exposes the
 * resumed state and the kept sessions as flows, trims or clears them, and restores them from JSON.
 * Session is one kept session, written with the snake_case keys elapsed_time, started_at and
 * started_at_ms. fromJson reads those same keys back, so toJson and fromJson round-trip.
 * listFromJson reads a whole {"sessions": [...]} object into a list and gives an empty list when
 * there is nothing to read.
 */
package com.appodeal.ads.utils.session

import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

interface SessionManager {
    suspend fun ensureStarted()
    fun getResumedState(): MutableStateFlow<Boolean>
    fun getMaxSessionsFlow(): StateFlow<Int>
    fun clearSessions()
    fun getCurrentSessionDuration(): Long
    fun getSessionsFlow(): StateFlow<List<Session>>
    fun removeOldestSession()
    fun registerLifecycleCallback(lifecycleCallback: ActivityProvider.LifecycleCallback)
    fun stopTracking()
    fun loadSessionsFromJson(jsonObject: JSONObject)
    fun getCurrentSession(): SessionManagerState?
}

/**
 * [session] is the current session; [sessions] the kept ones, the current one last.
 */
data class SessionManagerState(val session: Session, val sessions: List<Session>)

/**
 * [startedAt] is wall-clock time, [startedAtMs] SystemClock.elapsedRealtime(), [elapsedTime] ms.
 */
data class Session(val elapsedTime: Long, val startedAt: Long, val startedAtMs: Long) {

    /**
     * These keys must match the ones fromJson reads, or a restored session fails.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("elapsed_time", elapsedTime)
        .put("started_at", startedAt)
        .put("started_at_ms", startedAtMs)

    companion object {
        // getLong throws JSONException when a key is missing or not a number.
        fun fromJson(json: JSONObject) =
            Session(json.getLong("elapsed_time"), json.getLong("started_at"), json.getLong("started_at_ms"))

        /** Reads the {"sessions": [...]} form the store writes. */
        fun listFromJson(json: JSONObject?): List<Session> {
            // A null json, or no array under "sessions", gives an empty list.
            val array = json?.optJSONArray("sessions") ?: return emptyList()
            // Keeps array order. For example, two entries give two Sessions, and a single bad
            // entry makes the whole call throw.
            return (0 until array.length()).map { fromJson(array.getJSONObject(it)) }
        }
    }
}
