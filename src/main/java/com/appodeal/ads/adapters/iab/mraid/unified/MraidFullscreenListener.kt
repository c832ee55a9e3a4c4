/*
 * Bridges events from an MRAID fullscreen ad to a unified fullscreen callback. Load, show and
 * close events become the matching callback calls, and failures are logged through printError
 * before they are reported. Browser opens go through urlOpener with the click settings from
 * adParams. Every handler except onClose is final, so subclasses can only change close handling.
 */
package com.appodeal.ads.adapters.iab.mraid.unified

import android.content.Context
import clicks.ClickCallback
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback
import errors.AdError
import mraid.MraidFullscreenAd
import mraid.MraidFullscreenAdListener

open class MraidFullscreenListener<UnifiedCallbackType : UnifiedFullscreenAdCallback>(
    @JvmField val context: Context,
    callback: UnifiedCallbackType,
    adParams: MraidAdParams
) : MraidBaseListener<UnifiedCallbackType>(callback, adParams), MraidFullscreenAdListener {

    final override fun onLoaded(ad: MraidFullscreenAd) {
        callback.onAdLoaded()
    }

    final override fun onLoadFailed(ad: MraidFullscreenAd, errorInfo: AdError) {
        callback.printError(errorInfo.errorMessage(), errorInfo.errorCode())
        // Error codes map as follows: 0 and 6 to InternalError, 1 to ConnectionError, 2 to
        // IncorrectAdunit, 3 to IncorrectCreative and 5 to TimeoutError. Code 4 and any unlisted
        // code, negative ones included, fall to NoFill.
        callback.onAdLoadFailed(
            when (errorInfo.errorCode()) {
                0 -> LoadingError.InternalError
                1 -> LoadingError.ConnectionError
                2 -> LoadingError.IncorrectAdunit
                3 -> LoadingError.IncorrectCreative
                5 -> LoadingError.TimeoutError
                6 -> LoadingError.InternalError
                else -> LoadingError.NoFill
            }
        )
    }

    final override fun onShown(ad: MraidFullscreenAd) {
        callback.onAdShown()
    }

    final override fun onShowFailed(ad: MraidFullscreenAd, errorInfo: AdError) {
        callback.printError(errorInfo.errorMessage(), errorInfo.errorCode())
        callback.onAdShowFailed()
    }

    final override fun onPlayVideo(ad: MraidFullscreenAd, url: String) {
    }

    final override fun onOpenBrowser(ad: MraidFullscreenAd, url: String, browserCallback: ClickCallback) {
        // The context stored at construction is used here, and the SDK's browserCallback is
        // wrapped together with this listener in a MraidBrowserCallback.
        urlOpener.open(context, url, adParams.clickConfig, adParams.clickExtras, MraidBrowserCallback(this, browserCallback))
    }

    override fun onClose(ad: MraidFullscreenAd) {
        callback.onAdClosed()
    }
}
