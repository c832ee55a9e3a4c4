// Stand-ins for the outside ad SDK's context interfaces (that SDK can't be had here).
package com.appodeal.ads.modules.common.internal.context

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import kotlinx.coroutines.flow.Flow
import java.lang.ref.WeakReference

interface ActivityProvider {
    val resumedActivity: Activity?
    val stateFlow: Flow<State>

    sealed class State {
        class Resumed(val activity: WeakReference<Activity>) : State()
        class Paused(val activity: WeakReference<Activity>) : State()
        class Destroyed(val activity: WeakReference<Activity>) : State()
        class ConfigurationChanged(val configuration: Configuration) : State()
    }

    fun interface LifecycleCallback {
        fun onStateChanged(state: State)
    }
}

interface ContextProvider {
    val applicationContext: Context?

    interface Synchronizer {
        fun setApplicationContext(applicationContext: Context)
    }
}
