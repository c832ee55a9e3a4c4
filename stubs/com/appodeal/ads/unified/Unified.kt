// Stand-ins for the outside ad SDK's Unified adapter types (that SDK can't be had here).
package com.appodeal.ads.unified

import android.view.View
import com.appodeal.ads.networking.LoadingError

open class UnifiedAdParams
class UnifiedMrecParams : UnifiedAdParams()
class UnifiedRewardedParams : UnifiedAdParams()

/** The host overrides what it listens to. */
interface UnifiedAdCallback {
    fun printError(message: String?, code: Int?) {}
    fun onAdLoadFailed(error: LoadingError?) {}
    fun onAdShowFailed() {}
}

interface UnifiedFullscreenAdCallback : UnifiedAdCallback {
    fun onAdLoaded() {}
    fun onAdShown() {}
    fun onAdClosed() {}
}

interface UnifiedViewAdCallback : UnifiedAdCallback

interface UnifiedMrecCallback : UnifiedViewAdCallback {
    fun onAdLoaded(view: View) {}
}

interface UnifiedRewardedCallback : UnifiedFullscreenAdCallback
