/*
 * A single holder for the application context, null until something sets it. The field is
 * volatile, so other threads see the write.
 */
package com.appodeal.ads.context

import android.content.Context

class AppContext private constructor() {

    @Volatile
    var applicationContext: Context? = null

    companion object {
        @JvmStatic
        val instance = AppContext()
    }
}
