/*
 * Keeps the current session and the kept sessions in one state flow, and writes the kept list
 * through SessionStore whenever it is cleared, trimmed or replaced. The kept list reflects storage
 * only after ensureStarted has run. That call loads the list once, then starts three coroutines in
 * scope that pass activity states, the maximum and the update interval to their collectors.
 * SessionUpdateTicker reads the same state and interval and refreshes the current session's
 * elapsed time in memory. ActivityStateDispatcher holds the lifecycle callbacks registered here
 * and hands each state it dispatches to all of them.
 */
package com.appodeal.ads.utils.session

import android.os.SystemClock
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class SessionManagerImpl(
    val scope: CoroutineScope,
    val activityProvider: ActivityProvider,
    val sessionStore: SessionStore,
) : SessionManager {

    enum class SessionStartState { NeedToStartNew, ReadyToUse }

    /**
     * Until ensureStarted loads storage, the state holds a placeholder session built from 0, the
     * wall-clock time and the monotonic clock reading, with no kept sessions.
     */
    val sessionState = MutableStateFlow(
        SessionManagerState(Session(0, System.currentTimeMillis(), SystemClock.elapsedRealtime()), emptyList())
    )
    val startState = MutableStateFlow(SessionStartState.NeedToStartNew)
    @get:JvmName("resumedStateFlow")
    val resumedState = MutableStateFlow(false)
    val forceStop = AtomicBoolean(false)
    val activityStateDispatcher = ActivityStateDispatcher()
    /**
     * stopTracking cancels this job if it is set.
     */
    var updateIntervalJob: Job? = null

    /** How long the app may stay without a resumed activity before the next resume starts a new session. */
    @Volatile
    var sessionDuration = 30_000L
    val maxSessions = MutableStateFlow(10)
    /**
     * In milliseconds. SessionUpdateTicker reads it before each wait, so a new value takes effect
     * from its next cycle.
     */
    val updateInterval = MutableStateFlow(10_000L)

    private val started = AtomicBoolean(false)
    /**
     * Created on the first getSessionsFlow call. Eagerly starts following sessionState in scope at
     * once, seeded with the list current at that moment.
     */
    private val keptSessions by lazy {
        sessionState.map { it.sessions }.stateIn(scope, SharingStarted.Eagerly, sessionState.value.sessions)
    }

    /** The session calls the proxy and the collectors make. */
    val sessionManager: SessionManager
        get() = this

    /**
     * Loads the kept sessions, then follows the activity states, the maximum and the update interval.
     */
    override suspend fun ensureStarted() {
        // The flag is set before loading, so a second caller returns at once, even while the first
        // call is still loading.
        if (!started.compareAndSet(false, true)) return
        // Only the newest maxSessions stored sessions are kept, and the current session is left as
        // it is.
        sessionState.update { it.copy(sessions = sessionStore.loadSessions(maxSessions.value)) }
        val pauseResume = ObservePauseResumeCollector(Ref.ObjectRef(), this, Ref.BooleanRef())
        val storeSize = SessionStoreSizeCollector(this)
        val interval = UpdateIntervalCollector(this)
        // Loading happens before these launches, so the collectors start from the stored list.
        // Each coroutine lasts until scope is cancelled.
        scope.launch { activityProvider.stateFlow.collect { pauseResume(it) } }
        scope.launch { maxSessions.collect { storeSize(it) } }
        scope.launch { updateInterval.collect { interval(it) } }
    }

    /**
     * Callers get the writable flow. The ticker updates the session only while the flow holds
     * true.
     */
    override fun getResumedState(): MutableStateFlow<Boolean> = resumedState

    override fun getMaxSessionsFlow(): StateFlow<Int> = maxSessions

    /**
     * Memory is cleared first, then storage. The current session itself stays.
     */
    override fun clearSessions() {
        sessionState.update { it.copy(sessions = emptyList()) }
        sessionStore.saveSessions(emptyList())
    }

    /**
     * This is the configured session length, not how long the current session has run.
     */
    override fun getCurrentSessionDuration(): Long = sessionDuration

    override fun getSessionsFlow(): StateFlow<List<Session>> = keptSessions

    override fun removeOldestSession() {
        // startNewSession appends new sessions at the end, so drop(1) removes the oldest. On an
        // empty list it yields an empty list, which is still saved.
        sessionState.update { it.copy(sessions = it.sessions.drop(1)) }
        sessionStore.saveSessions(sessionState.value.sessions)
    }

    override fun registerLifecycleCallback(lifecycleCallback: ActivityProvider.LifecycleCallback) {
        // The set keeps each callback once. dispatch iterates a snapshot, so a callback added
        // during a dispatch misses that state.
        activityStateDispatcher.callbacks.add(lifecycleCallback)
    }

    /**
     * Stops the update ticker; from the next pause on, the session is written through the store first.
     */
    override fun stopTracking() {
        forceStop.set(true)
        updateIntervalJob?.cancel()
    }

    override fun loadSessionsFromJson(jsonObject: JSONObject) {
        // takeLast keeps the newest: 15 sessions with a maximum of 10 leave the last 10.
        val sessions = Session.listFromJson(jsonObject).takeLast(maxSessions.value)
        sessionState.update { it.copy(sessions = sessions) }
        sessionStore.saveSessions(sessions)
    }

    /**
     * Declared nullable, but it returns the state flow's value, which is never null here.
     */
    override fun getCurrentSession(): SessionManagerState? = sessionState.value

    class ActivityStateDispatcher {
        val callbacks = CopyOnWriteArraySet<ActivityProvider.LifecycleCallback>()

        fun dispatch(state: ActivityProvider.State) {
            // Callbacks run on the caller's thread, in the set's iteration order.
            callbacks.forEach { it.onStateChanged(state) }
        }
    }
}

/**
 * While an activity is resumed, brings the current session's elapsed time up to date every update
 * interval.
 */
internal class SessionUpdateTicker(private val manager: SessionManagerImpl) {
    suspend fun run() {
        while (true) {
            // The loop ends only when the coroutine is cancelled, which delay reports by throwing.
            kotlinx.coroutines.delay(manager.updateInterval.value)
            if (manager.resumedState.value) {
                // save is false, so the refreshed elapsed time stays in memory until the list is
                // saved by another call.
                manager.sessionState.update { manager.sessionStore.updateSession(it, false) }
            }
        }
    }
}
