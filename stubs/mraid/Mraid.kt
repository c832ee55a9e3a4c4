// Stand-in for the outside MRAID renderer (that renderer can't be had here): with no renderer in
// this build, every load fails with code 4.
package mraid

import android.content.Context
import android.view.View
import clicks.ClickCallback
import errors.AdError

private const val NO_RENDERER = 4

interface MraidFullscreenAdListener {
    fun onLoaded(ad: MraidFullscreenAd)
    fun onLoadFailed(ad: MraidFullscreenAd, errorInfo: AdError)
    fun onShown(ad: MraidFullscreenAd)
    fun onShowFailed(ad: MraidFullscreenAd, errorInfo: AdError)
    fun onPlayVideo(ad: MraidFullscreenAd, url: String)
    fun onOpenBrowser(ad: MraidFullscreenAd, url: String, browserCallback: ClickCallback)
    fun onClose(ad: MraidFullscreenAd)
}

interface MraidAdViewListener {
    fun onLoaded(view: MraidAdView)
    fun onExpand(view: MraidAdView)
    fun onClose(view: MraidAdView)
    fun onLoadFailed(view: MraidAdView, errorInfo: AdError)
    fun onShown(view: MraidAdView)
    fun onShowFailed(view: MraidAdView, errorInfo: AdError)
    fun onPlayVideo(view: MraidAdView, url: String)
    fun onOpenBrowser(view: MraidAdView, url: String, browserCallback: ClickCallback)
}

class MraidFullscreenAd(val context: Context, private val listener: MraidFullscreenAdListener) {
    /**
     * Unlike a working renderer, the markup is never parsed or shown, and onLoadFailed fires
     * inside this call, so onLoaded and onShown never do.
     */
    fun load(html: String) {
        listener.onLoadFailed(this, AdError(NO_RENDERER, "no MRAID renderer for ${html.length} chars"))
    }
}

class MraidAdView(context: Context, private val listener: MraidAdViewListener) : View(context) {
    fun load(html: String) {
        listener.onLoadFailed(this, AdError(NO_RENDERER, "no MRAID renderer for ${html.length} chars"))
    }
}
