/*
 * Writes a throwable's stack trace to logcat at warning level under the tag "Log".
 */
package com.appodeal.ads.utils

object Log {

    fun log(throwable: Throwable) {
        android.util.Log.w("Log", throwable)
    }
}
