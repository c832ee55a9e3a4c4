/*
 * Reacts to each activity lifecycle state by tracking whether an activity is resumed and deciding
 * when a session continues or a new one starts. On resume, it cancels the pending timeout, resets
 * the current session's timing unless the paused flag is set, and starts a new session if the
 * timeout had fired. When nothing is resumed, it launches a delayed job that marks the start state
 * as NeedToStartNew after the session duration. The shared job reference, paused flag and manager
 * flows carry state between calls.
 */
package com.appodeal.ads.utils.session

import android.os.SystemClock
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers

internal class ObservePauseResumeCollector(
    private val jobRef: Ref.ObjectRef<Job?>,
    private val manager: SessionManagerImpl,
    private val pausedFlag: Ref.BooleanRef,
) : suspend (ActivityProvider.State) -> Unit {

    override suspend fun invoke(state: ActivityProvider.State) {
        // Cancelling the previous timeout means a resume arriving within the session duration
        // keeps the current session.
        jobRef.element?.cancel()
        val resumed = manager.activityProvider.resumedActivity != null
        if (resumed) {
            if (pausedFlag.element) {
                pausedFlag.element = false
            } else {
                // Restart the clock on the current session: elapsed time drops to zero, and both
                // wall-clock and monotonic start times are set to now.
                manager.sessionState.update { sessionState ->
                    sessionState.copy(
                        session = sessionState.session.copy(
                            elapsedTime = 0,
                            startedAt = System.currentTimeMillis(),
                            startedAtMs = SystemClock.elapsedRealtime(),
                        )
                    )
                }
            }
            // NeedToStartNew is only set by the timeout job, so a new session begins only after a
            // pause outlasted the session duration.
            manager.startState.update {
                if (it == SessionManagerImpl.SessionStartState.NeedToStartNew) {
                    manager.sessionState.update { sessionState ->
                        manager.sessionStore.startNewSession(
                            sessionState,
                            manager.sessionManager.getMaxSessionsFlow().value
                        )
                    }
                    // Example: with max 5, reaching 5 stored sessions removes the oldest.
                    if (manager.sessionState.value.sessions.size >= manager.sessionManager.getMaxSessionsFlow().value) {
                        manager.sessionManager.removeOldestSession()
                    }
                    logInternal("SessionTracker", "New session started: ${manager.sessionState.value.session.startedAt}")
                }
                // Every resume ends in ReadyToUse, whether or not a session was started.
                SessionManagerImpl.SessionStartState.ReadyToUse
            }
        } else {
            // When forceStop is set, the session is saved through updateSession with true before
            // the timeout is armed.
            if (manager.forceStop.get()) {
                manager.sessionState.update { sessionState ->
                    manager.sessionStore.updateSession(sessionState, true)
                }
            }
            // A new session is started if no activity resumes within the session duration.
            jobRef.element = manager.scope.launch {
                PauseResumeDelayCollector(manager).run()
            }
        }
        // Set before dispatching, so callbacks see the current resumed value.
        manager.resumedState.value = resumed
        withContext(Dispatchers.Unconfined) {
            manager.activityStateDispatcher.dispatch(state)
        }
    }

    internal class PauseResumeDelayCollector(private val manager: SessionManagerImpl) {
        suspend fun run() {
            delay(manager.sessionManager.getCurrentSessionDuration())
            manager.startState.value = SessionManagerImpl.SessionStartState.NeedToStartNew
        }
    }
}
