// Stand-in for the outside ad SDK's MRAID MREC load callback (that SDK can't be had here).
package com.appodeal.ads.adapters.iab.mraid.mrec

import android.content.Context
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidMrecAdapterBase
import com.appodeal.ads.adapters.iab.mraid.unified.MraidViewListener
import com.appodeal.ads.adapters.iab.unified.IabRunnableTask
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedMrecParams
import mraid.MraidAdView

class MraidMrecLoadCallback(
    private val adapter: MraidMrecAdapterBase,
    private val params: UnifiedMrecParams,
    private val callback: UnifiedMrecCallback
) : IabRunnableTask.LoadCallback {

    override fun load(context: Context, adm: String, adParams: MraidAdParams) {
        val listener = object : MraidViewListener<UnifiedMrecCallback>(callback, adParams) {
            override fun onLoaded(view: MraidAdView) = callback.onAdLoaded(view)
        }
        MraidAdView(context, listener).load(adm)
    }
}
