package com.appodeal.ads.context

import android.app.Activity
import com.appodeal.ads.modules.common.internal.context.ActivityProvider
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.lang.ref.WeakReference

internal class ActivityStateHolder {

    @Volatile
    var activityReference: WeakReference<Activity>? = null

    val stateFlow = EmittingFlow()

    /**
     * A flow whose emit doesn't suspend, for the lifecycle callbacks; the latest state is replayed
     * to a new collector.
     */
    class EmittingFlow(
        private val flow: MutableSharedFlow<ActivityProvider.State> =
            MutableSharedFlow(replay = 1, extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    ) : Flow<ActivityProvider.State> by flow {

        fun emit(state: ActivityProvider.State) {
            flow.tryEmit(state)
        }
    }
}
