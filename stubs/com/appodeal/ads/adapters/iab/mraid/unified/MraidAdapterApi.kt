// Stand-ins for the outside ad SDK's MRAID adapter API (that SDK can't be had here).
package com.appodeal.ads.adapters.iab.mraid.unified

import android.content.Context
import android.content.Intent
import android.net.Uri
import clicks.ClickCallback
import com.appodeal.ads.unified.UnifiedAdCallback
import com.appodeal.ads.unified.UnifiedAdParams

class MraidAdParams(val loadConfig: Any? = null, val clickConfig: Any? = null, val clickExtras: Any? = null)

abstract class MraidMrecAdapterBase {
    abstract fun load(context: Context, params: UnifiedAdParams, adParams: MraidAdParams, callback: UnifiedAdCallback, adm: String)
}

abstract class MraidRewardedAdapterBase {
    abstract fun load(context: Context, params: UnifiedAdParams, adParams: MraidAdParams, callback: UnifiedAdCallback, adm: String)
}

abstract class MraidBaseListener<UnifiedCallbackType>(val callback: UnifiedCallbackType, val adParams: MraidAdParams) {
    val urlOpener = UrlOpener
}

class MraidBrowserCallback(val listener: MraidBaseListener<*>, val clickCallback: ClickCallback)

/** Opens a clicked URL in the browser. */
object UrlOpener {
    fun open(context: Context, url: String, clickConfig: Any?, clickExtras: Any?, callback: MraidBrowserCallback) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
