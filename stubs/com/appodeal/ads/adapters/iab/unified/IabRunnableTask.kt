// Stand-ins for the outside ad SDK's IAB load task (that SDK can't be had here).
package com.appodeal.ads.adapters.iab.unified

import android.content.Context
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams

class IabMraidParamsWrapper(val adParams: MraidAdParams)

/** Hands the creative to the load callback, which builds the renderer. */
class IabRunnableTask(
    private val context: Context,
    private val adm: String,
    private val loadConfig: Any?,
    private val type: Int,
    private val params: IabMraidParamsWrapper,
    private val callback: LoadCallback
) : Runnable {

    interface LoadCallback {
        fun load(context: Context, adm: String, adParams: MraidAdParams)
    }

    override fun run() {
        callback.load(context, adm, params.adParams)
    }

    companion object {
        const val DEFAULT = 0
    }
}
