// Stand-in for the outside ad SDK's IAB task runner (that SDK can't be had here).
package com.appodeal.ads.adapters.iab.utils

import android.os.Handler
import android.os.Looper

/** Renderers work on the main thread, so tasks run there. */
object IabNetworkUtils {
    fun run(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
