/*
 * Loads an MRAID rewarded ad from the markup adm by the same path as the MREC adapter. The
 * difference is that params and callback are narrowed to their rewarded types and wrapped in a
 * MraidRewardedLoadCallback before the IabRunnableTask is built and passed to IabNetworkUtils.run.
 */
package com.appodeal.ads.adapters.iab.mraid.rewarded_video

import android.content.Context
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidRewardedAdapterBase
import com.appodeal.ads.adapters.iab.unified.IabMraidParamsWrapper
import com.appodeal.ads.adapters.iab.unified.IabRunnableTask
import com.appodeal.ads.adapters.iab.utils.IabNetworkUtils
import com.appodeal.ads.unified.UnifiedAdCallback
import com.appodeal.ads.unified.UnifiedAdParams
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams

class MraidRewardedVideoAdapter : MraidRewardedAdapterBase() {

    override fun load(
        context: Context,
        params: UnifiedAdParams,
        adParams: MraidAdParams,
        callback: UnifiedAdCallback,
        adm: String
    ) {
        val rewardedParams: UnifiedRewardedParams = params as UnifiedRewardedParams
        val rewardedCallback: UnifiedRewardedCallback = callback as UnifiedRewardedCallback

        // This callback holds this adapter plus the rewarded params and callback, and it is the
        // last argument given to the task; the casts above throw ClassCastException on
        // non-rewarded input.
        val loadCallback = MraidRewardedLoadCallback(this, rewardedParams, rewardedCallback)
        val runnable = IabRunnableTask(
            context,
            adm,
            adParams.loadConfig,
            IabRunnableTask.DEFAULT,
            IabMraidParamsWrapper(adParams),
            loadCallback
        )

        IabNetworkUtils.run(runnable)
    }
}
