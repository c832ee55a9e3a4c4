/*
 * Persists the kept sessions as one JSON object holding an array under "sessions", stored as text
 * under the same key in the Sessions preferences. SessionStoreImpl builds and trims the list and
 * writes the whole list on every save. SessionStorage only reads and writes the text.
 */
package com.appodeal.ads.utils.session

import android.os.SystemClock
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.storage.SharedPreferencesStorage.Service
import org.json.JSONArray
import org.json.JSONObject

internal interface SessionStore {
    fun startNewSession(state: SessionManagerState, maxSessions: Int): SessionManagerState
    fun updateSession(state: SessionManagerState, save: Boolean): SessionManagerState
    fun loadSessions(maxSessions: Int): List<Session>
    fun saveSessions(sessions: List<Session>)
}

internal class SessionStoreImpl(private val storage: SessionStorage) : SessionStore {

    /**
     * The new session is appended to the kept ones, of which at most [maxSessions] stay.
     */
    override fun startNewSession(state: SessionManagerState, maxSessions: Int): SessionManagerState {
        val session = Session(0, System.currentTimeMillis(), SystemClock.elapsedRealtime())
        // With 10 kept and a maximum of 10, the 11 sessions shrink to the newest 10. A maximum of
        // 0 keeps none, and a negative one makes takeLast throw.
        val sessions = (state.sessions + session).takeLast(maxSessions)
        saveSessions(sessions)
        return state.copy(session = session, sessions = sessions)
    }

    /**
     * Brings the current session's elapsed time up to now, in the state and as the last kept one.
     */
    override fun updateSession(state: SessionManagerState, save: Boolean): SessionManagerState {
        // With startedAtMs 5_000 and a clock reading of 65_000, the elapsed time is 60_000 ms.
        val session = state.session.copy(elapsedTime = SystemClock.elapsedRealtime() - state.session.startedAtMs)
        // The last kept entry is taken as the current session and replaced. With no kept sessions,
        // the list stays empty.
        val sessions = if (state.sessions.isEmpty()) state.sessions else state.sessions.dropLast(1) + session
        if (save) saveSessions(sessions)
        return state.copy(session = session, sessions = sessions)
    }

    override fun loadSessions(maxSessions: Int): List<Session> =
        Session.listFromJson(storage.read()).takeLast(maxSessions)

    override fun saveSessions(sessions: List<Session>) {
        storage.write(JSONObject().put("sessions", JSONArray(sessions.map { it.toJson() })))
    }
}

internal class SessionStorage(private val storage: KeyValueStorage) {

    /**
     * Looked up on every access rather than held.
     */
    private val preferences get() = storage.manager.getInstance(Service.Sessions)

    /**
     * Nothing stored gives null. Text that isn't valid JSON makes JSONObject throw.
     */
    fun read(): JSONObject? = preferences.getString("sessions", null)?.let { JSONObject(it) }

    fun write(json: JSONObject) {
        // apply commits to memory at once and writes to disk in the background.
        preferences.edit().putString("sessions", json.toString()).apply()
    }
}
