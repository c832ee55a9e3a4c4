/*
 * On each new size, keeps only the newest sessions, saves them, and stores them back in state.
 */
package com.appodeal.ads.utils.session

import kotlinx.coroutines.flow.update

internal class SessionStoreSizeCollector(
    private val manager: SessionManagerImpl,
) : suspend (Int) -> Unit {

    override suspend fun invoke(size: Int) {
        manager.sessionState.update {
            // Example: size 3 with 5 sessions keeps the last 3.
            val sessions = it.sessions.takeLast(size)
            manager.sessionStore.saveSessions(sessions)
            it.copy(sessions = sessions)
        }
    }
}
