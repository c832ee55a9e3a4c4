/*
 * A process-wide singleton that reads the resumed activity and the state flow from one
 * ActivityStateHolder, which ActivityTracker fills through the lifecycle and component callbacks.
 * register is synchronized and hooks up each Application only once.
 */
package com.appodeal.ads.context

import android.app.Activity
import android.app.Application
import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.flow.Flow

internal object ActivityProviderImpl : ActivityProvider {

    private val holder = ActivityStateHolder()
    private val tracker = ActivityTracker(holder)
    private var application: Application? = null

    override val resumedActivity: Activity?
        get() = holder.activityReference?.get()

    override val stateFlow: Flow<ActivityProvider.State>
        get() = holder.stateFlow

    @Synchronized
    fun register(context: Context) {
        // A context whose application context is not an Application leaves nothing registered.
        val app = context.applicationContext as? Application ?: return
        // Registering the same Application again would make every callback fire twice.
        if (app === application) return
        application = app
        app.registerActivityLifecycleCallbacks(tracker)
        app.registerComponentCallbacks(tracker)
    }
}
