/*
 * Tests the MRAID rewarded-video and MREC adapters and their listeners under Robolectric, using
 * Calls, one callback that implements both callback interfaces and records each call as a line in
 * seen. One test loads a bare "<div/>" creative through each adapter and checks what reaches the
 * callback once the main looper has run. The other test calls the listeners' failure and show
 * events directly and compares the recorded lines with the expected mapping from error code to
 * LoadingError.
 */
package com.appodeal.ads.adapters

import android.app.Application
import android.os.Looper
import android.view.View
import com.appodeal.ads.adapters.iab.mraid.mrec.MraidMrecAdapter
import com.appodeal.ads.adapters.iab.mraid.rewarded_video.MraidRewardedVideoAdapter
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidFullscreenListener
import com.appodeal.ads.adapters.iab.mraid.unified.MraidViewListener
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedMrecParams
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import errors.AdError
import mraid.MraidAdView
import mraid.MraidFullscreenAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MraidAdaptersTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Records every callback as a line. */
    class Calls : UnifiedRewardedCallback, UnifiedMrecCallback {
        // Lines in call order: printError lines carry the code and load failures carry the
        // LoadingError, so each test compares whole lists.
        val seen = mutableListOf<String>()
        override fun printError(message: String?, code: Int?) { seen += "error $code" }
        override fun onAdLoadFailed(error: LoadingError?) { seen += "failed $error" }
        override fun onAdShowFailed() { seen += "show failed" }
        override fun onAdLoaded() { seen += "loaded" }
        // The view-carrying onAdLoaded gets its own line, so a load reported with a view is told
        // apart from one without.
        override fun onAdLoaded(view: View) { seen += "loaded view" }
        override fun onAdShown() { seen += "shown" }
        override fun onAdClosed() { seen += "closed" }
    }

    @Test
    fun theAdaptersReportTheRenderersFailure() {
        val rewarded = Calls()
        val mrec = Calls()
        // Both adapters are expected to fail on this creative: each callback first gets code 4
        // through printError, then NoFill, which is the entry the next test maps code 4 to.
        MraidRewardedVideoAdapter().load(app, UnifiedRewardedParams(), MraidAdParams(), rewarded, "<div/>")
        MraidMrecAdapter().load(app, UnifiedMrecParams(), MraidAdParams(), mrec, "<div/>")
        // Runs the work the loads posted to the main looper before the callbacks are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("error 4", "failed NoFill"), rewarded.seen)
        assertEquals(listOf("error 4", "failed NoFill"), mrec.seen)
    }

    @Test
    fun eachErrorCodeReachesItsLoadingErrorAndEventsTheirCallbacks() {
        // Indexed by error code: 0 gives InternalError, 1 gives ConnectionError, and so on up to
        // 7, which gives NoFill; code 6 gives InternalError again.
        val expected = listOf(
            LoadingError.InternalError, LoadingError.ConnectionError, LoadingError.IncorrectAdunit,
            LoadingError.IncorrectCreative, LoadingError.NoFill, LoadingError.TimeoutError,
            LoadingError.InternalError, LoadingError.NoFill
        )
        val fullscreen = Calls()
        val view = Calls()
        val fullscreenListener = MraidFullscreenListener(app, fullscreen, MraidAdParams())
        // onLoaded is overridden with nothing, since only failures go through this view listener
        // here.
        val viewListener = object : MraidViewListener<Calls>(view, MraidAdParams()) {
            override fun onLoaded(view: MraidAdView) = Unit
        }
        val ad = MraidFullscreenAd(app, fullscreenListener)
        val adView = MraidAdView(app, viewListener)
        // Each code goes to both listeners, so both callbacks must record the same pairs; for
        // example, code 5 gives "error 5" and then "failed TimeoutError".
        for (code in expected.indices) {
            fullscreenListener.onLoadFailed(ad, AdError(code, "m"))
            viewListener.onLoadFailed(adView, AdError(code, "m"))
        }
        // For each code, the expected printError line followed by its mapped failure line, in code
        // order.
        val mapped = expected.indices.flatMap { listOf("error $it", "failed ${expected[it]}") }
        assertEquals(mapped, fullscreen.seen)
        assertEquals(mapped, view.seen)
        // Cleared so that the event check sees only the lines that follow.
        fullscreen.seen.clear()
        fullscreenListener.onLoaded(ad)
        fullscreenListener.onShown(ad)
        // A show failure must log its code first and only then call onAdShowFailed.
        fullscreenListener.onShowFailed(ad, AdError(1, "m"))
        fullscreenListener.onClose(ad)
        assertEquals(listOf("loaded", "shown", "error 1", "show failed", "closed"), fullscreen.seen)
    }
}
