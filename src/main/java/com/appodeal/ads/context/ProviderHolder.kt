/*
 * Lazily builds one shared AppProvider from AppContext.instance on the first getInstance call.
 */
package com.appodeal.ads.context

@Suppress("unused")
object ProviderHolder {
    private val lazyInstance = lazy { AppProvider(AppContext.instance) }

    @JvmStatic
    fun getInstance() = lazyInstance.value
}
