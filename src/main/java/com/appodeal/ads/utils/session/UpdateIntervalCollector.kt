/*
 * On each interval value, cancels the previous ticker job and launches a new SessionUpdateTicker
 * in the manager's scope.
 */
package com.appodeal.ads.utils.session

import kotlinx.coroutines.launch

internal class UpdateIntervalCollector(private val manager: SessionManagerImpl) : suspend (Long) -> Unit {

    override suspend fun invoke(interval: Long) {
        manager.updateIntervalJob?.cancel()
        manager.updateIntervalJob = manager.scope.launch {
            SessionUpdateTicker(manager).run()
        }
    }
}
