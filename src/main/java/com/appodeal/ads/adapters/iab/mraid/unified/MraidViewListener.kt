/*
 * Bridges events from an MRAID ad view to a unified view callback, leaving onLoaded abstract so
 * each concrete listener decides how a loaded view is delivered. Load and show failures are logged
 * with printError before the callback hears of them, and link opens go through urlOpener. Expand,
 * close, shown and video events have final empty bodies here, so subclasses cannot react to them.
 */
package com.appodeal.ads.adapters.iab.mraid.unified

import clicks.ClickCallback
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedViewAdCallback
import errors.AdError
import mraid.MraidAdView
import mraid.MraidAdViewListener

abstract class MraidViewListener<UnifiedCallbackType : UnifiedViewAdCallback>(
    callback: UnifiedCallbackType,
    adParams: MraidAdParams
) : MraidBaseListener<UnifiedCallbackType>(callback, adParams), MraidAdViewListener {

    final override fun onExpand(view: MraidAdView) {
    }

    final override fun onClose(view: MraidAdView) {
    }

    final override fun onLoadFailed(view: MraidAdView, errorInfo: AdError) {
        callback.printError(errorInfo.errorMessage(), errorInfo.errorCode())
        // Uses the same code mapping as the fullscreen listener: 4 and unlisted codes become
        // NoFill, while 0 and 6 become InternalError.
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

    final override fun onShown(view: MraidAdView) {
    }

    final override fun onShowFailed(view: MraidAdView, errorInfo: AdError) {
        callback.printError(errorInfo.errorMessage(), errorInfo.errorCode())
        callback.onAdShowFailed()
    }

    final override fun onPlayVideo(view: MraidAdView, url: String) {
    }

    final override fun onOpenBrowser(view: MraidAdView, url: String, browserCallback: ClickCallback) {
        // The context comes from the view itself, since this listener stores none of its own.
        urlOpener.open(view.context, url, adParams.clickConfig, adParams.clickExtras, MraidBrowserCallback(this, browserCallback))
    }

    abstract override fun onLoaded(view: MraidAdView)
}
