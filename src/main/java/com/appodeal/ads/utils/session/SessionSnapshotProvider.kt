/*
 * Returns an already completed Deferred holding sessions loaded with the current max-sessions
 * value.
 */
package com.appodeal.ads.utils.session

internal class SessionSnapshotProvider(private val manager: SessionManagerImpl) : () -> Any {

    override fun invoke(): Any =
        kotlinx.coroutines.CompletableDeferred(manager.sessionStore.loadSessions(manager.sessionManager.getMaxSessionsFlow().value))
}
