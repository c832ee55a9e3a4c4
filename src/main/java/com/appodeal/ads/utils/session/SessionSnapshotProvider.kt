package com.appodeal.ads.utils.session

internal class SessionSnapshotProvider(private val manager: SessionManagerImpl) : () -> Any {

    /**
     * Loads stored sessions using the current maximum session count.
     */
    override fun invoke(): Any =
        bd.s_2.a(manager.sessionStore.loadSessions(manager.sessionManager.getMaxSessionsFlow().value))
}
