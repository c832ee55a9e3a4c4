/*
 * Tracks the most recently resumed activity through a weak reference in the shared
 * ActivityStateHolder, and emits a state event for each resume, pause, destroy and configuration
 * change. Other lifecycle callbacks and low memory do nothing.
 */
package com.appodeal.ads.context

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.os.Bundle
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import java.lang.ref.WeakReference

internal class ActivityTracker(private val provider: ActivityStateHolder) : Application.ActivityLifecycleCallbacks,
    ComponentCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // no-op
    }

    override fun onActivityStarted(activity: Activity) {
        // no-op
    }

    override fun onActivityResumed(activity: Activity) {
        // The weak reference does not keep the activity alive, so readers of activityReference
        // must expect get() to return null.
        val reference = WeakReference(activity)
        provider.activityReference = reference
        provider.stateFlow.emit(ActivityProvider.State.Resumed(reference))
    }

    override fun onActivityPaused(activity: Activity) {
        // The reference is cleared only if it still points to this activity, so a late pause from
        // an older activity cannot wipe out a newer resumed one.
        if (provider.activityReference?.get() == activity) {
            provider.activityReference = null
        }
        provider.stateFlow.emit(ActivityProvider.State.Paused(WeakReference(activity)))
    }

    override fun onActivityStopped(activity: Activity) {
        // no-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (provider.activityReference?.get() == activity) {
            provider.activityReference = null
        }
        provider.stateFlow.emit(ActivityProvider.State.Destroyed(WeakReference(activity)))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        provider.stateFlow.emit(ActivityProvider.State.ConfigurationChanged(newConfig))
    }

    override fun onLowMemory() {
        // intentionally empty
    }
}
