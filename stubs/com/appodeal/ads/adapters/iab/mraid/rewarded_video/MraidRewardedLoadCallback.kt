// Stand-in for the outside ad SDK's MRAID rewarded load callback (that SDK can't be had here).
package com.appodeal.ads.adapters.iab.mraid.rewarded_video

import android.content.Context
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidFullscreenListener
import com.appodeal.ads.adapters.iab.mraid.unified.MraidRewardedAdapterBase
import com.appodeal.ads.adapters.iab.unified.IabRunnableTask
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import mraid.MraidFullscreenAd

class MraidRewardedLoadCallback(
    private val adapter: MraidRewardedAdapterBase,
    private val params: UnifiedRewardedParams,
    private val callback: UnifiedRewardedCallback
) : IabRunnableTask.LoadCallback {

    override fun load(context: Context, adm: String, adParams: MraidAdParams) {
        MraidFullscreenAd(context, MraidFullscreenListener(context, callback, adParams)).load(adm)
    }
}
