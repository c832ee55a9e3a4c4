package com.appodeal.ads.context

import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ContextProvider

/**
 * Keeps the application context for AppProvider and starts tracking the app's activities.
 */
class AppSynchronizer(@Suppress("UNUSED_PARAMETER") id: Int) : ContextProvider.Synchronizer {

    override fun setApplicationContext(applicationContext: Context) {
        AppContext.instance.applicationContext = applicationContext
        ActivityProviderImpl.register(applicationContext)
    }
}
