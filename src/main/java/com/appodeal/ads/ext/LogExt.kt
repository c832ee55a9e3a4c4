/*
 * Writes at debug level under the caller's tag, with no switch to turn it off.
 */
package com.appodeal.ads.ext

import android.util.Log

internal fun logInternal(tag: String, message: String) {
    Log.d(tag, message)
}
