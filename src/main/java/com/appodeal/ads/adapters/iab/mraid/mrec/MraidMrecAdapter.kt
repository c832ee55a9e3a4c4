/*
 * Loads an MRAID MREC ad from the markup string adm. The generic params and callback are narrowed
 * to their MREC types and wrapped in a MraidMrecLoadCallback. That callback is packed with the
 * load config into an IabRunnableTask, which is handed to IabNetworkUtils.run.
 */
package com.appodeal.ads.adapters.iab.mraid.mrec

import android.content.Context
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams
import com.appodeal.ads.adapters.iab.mraid.unified.MraidMrecAdapterBase
import com.appodeal.ads.adapters.iab.unified.IabMraidParamsWrapper
import com.appodeal.ads.adapters.iab.unified.IabRunnableTask
import com.appodeal.ads.adapters.iab.utils.IabNetworkUtils
import com.appodeal.ads.unified.UnifiedAdCallback
import com.appodeal.ads.unified.UnifiedAdParams
import com.appodeal.ads.unified.UnifiedMrecCallback
import com.appodeal.ads.unified.UnifiedMrecParams

class MraidMrecAdapter : MraidMrecAdapterBase() {

    override fun load(
        context: Context,
        params: UnifiedAdParams,
        adParams: MraidAdParams,
        callback: UnifiedAdCallback,
        adm: String
    ) {
        // Both casts use as, so a caller passing non-MREC params or a non-MREC callback gets a
        // ClassCastException before any task is built.
        val mrecParams: UnifiedMrecParams = params as UnifiedMrecParams
        val mrecCallback: UnifiedMrecCallback = callback as UnifiedMrecCallback

        val loadCallback = MraidMrecLoadCallback(this, mrecParams, mrecCallback)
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
