/*
 * Lazily creates one shared AppSynchronizer on the first getInstance call.
 */
package com.appodeal.ads.context

@Suppress("unused")
object SynchronizerHolder {
    private val lazyInstance = lazy { AppSynchronizer(0) }

    @JvmStatic
    fun getInstance() = lazyInstance.value
}
