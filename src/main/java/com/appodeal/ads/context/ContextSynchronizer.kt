/*
 * Implements ContextProvider.Synchronizer by passing the application context straight to the
 * shared synchronizer from SynchronizerHolder.
 */
package com.appodeal.ads.context

import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ContextProvider

internal object ContextSynchronizer : ContextProvider.Synchronizer {

    private val synchronizer = SynchronizerHolder.getInstance()

    override fun setApplicationContext(applicationContext: Context) {
        synchronizer.setApplicationContext(applicationContext)
    }
}
