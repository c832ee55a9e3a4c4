/*
 * Singleton implementation of SessionManager. It builds one SessionManagerImpl on first use and
 * forwards each call either to that manager or to its inner sessionManager. The manager runs its
 * work in a Default-dispatcher scope, reads activity state from ActivityProviderImpl and persists
 * sessions through a store backed by KeyValueStorage.
 */
package com.appodeal.ads.utils.session

import com.appodeal.ads.context.ActivityProviderImpl
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import com.appodeal.ads.storage.KeyValueStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers

object SessionManagerProxy : SessionManager {

    /**
     * Created once with the object, so all callers share this scope, store and session state.
     */
    private val manager = SessionManagerImpl(
        scope = CoroutineScope(Dispatchers.Default),
        activityProvider = ActivityProviderImpl,
        sessionStore = SessionStoreImpl(SessionStorage(KeyValueStorage))
    )

    override suspend fun ensureStarted() {
        manager.ensureStarted()
    }

    /**
     * Returns the mutable flow itself, so callers can both observe and write the resumed flag.
     */
    override fun getResumedState(): MutableStateFlow<Boolean> =
        manager.resumedState

    override fun getMaxSessionsFlow(): StateFlow<Int> =
        manager.sessionManager.getMaxSessionsFlow()

    override fun clearSessions() {
        manager.sessionManager.clearSessions()
    }

    override fun getCurrentSessionDuration(): Long =
        manager.sessionManager.getCurrentSessionDuration()

    override fun getSessionsFlow(): StateFlow<List<Session>> =
        manager.sessionManager.getSessionsFlow()

    override fun removeOldestSession() {
        manager.sessionManager.removeOldestSession()
    }

    override fun registerLifecycleCallback(lifecycleCallback: ActivityProvider.LifecycleCallback) {
        manager.registerLifecycleCallback(lifecycleCallback)
    }

    override fun stopTracking() {
        manager.sessionManager.stopTracking()
    }

    override fun loadSessionsFromJson(jsonObject: JSONObject) {
        manager.sessionManager.loadSessionsFromJson(jsonObject)
    }

    /**
     * Unlike most overrides, this goes to the manager directly rather than to its inner
     * sessionManager.
     */
    override fun getCurrentSession(): SessionManagerState? {
        return manager.getCurrentSession()
    }
}
