/*
 * Reads the shared AppContext on every access, so it gives null until a context has been set.
 */
package com.appodeal.ads.context

import android.content.Context
import com.appodeal.ads.modules.common.internal.context.ContextProvider

class AppProvider(private val appContext: AppContext) : ContextProvider {
    override val applicationContext: Context?
        get() = appContext.applicationContext
}
