package com.appodeal.ads

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Waits up to 10 s for [done], running the main looper meanwhile. */
fun await(done: () -> Boolean) {
    val end = System.nanoTime() + 10_000_000_000L
    while (!done()) {
        if (System.nanoTime() > end) fail("timed out")
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
