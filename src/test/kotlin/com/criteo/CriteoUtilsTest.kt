/*
 * Checks Criteo's SharedPrefsProvider and two map helpers under Robolectric. The internal
 * preferences must be the file named com.criteo.publisher.sdkSharedPreferences, and the
 * application preferences must be the default ones, each read back through the platform API. The
 * same internal object must be returned on each call. getOrPut must keep an existing value and
 * store a new one, and filterNotNullValues must drop null values while keeping a linked map's
 * order.
 */
package com.criteo

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.criteo.publisher.util.SharedPrefsProvider
import com.criteo.publisher.util.filterNotNullValues
import com.criteo.publisher.util.getOrPut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CriteoUtilsTest {

    /**
     * PreferenceManager is deprecated on the platform, hence the suppression for the
     * default-preferences check.
     */
    @Suppress("DEPRECATION")
    @Test
    fun prefsAndMapHelpers() {
        val app = RuntimeEnvironment.getApplication()
        val provider = SharedPrefsProvider(app)
        provider.getInternalPreferences().edit().putString("k", "sdk").commit()
        provider.getApplicationPreferences().edit().putString("k", "app").commit()
        assertEquals("sdk", app.getSharedPreferences("com.criteo.publisher.sdkSharedPreferences", Context.MODE_PRIVATE).getString("k", null))
        assertEquals("app", PreferenceManager.getDefaultSharedPreferences(app).getString("k", null))
        assertSame(provider.getInternalPreferences(), provider.getInternalPreferences())

        val map = ConcurrentHashMap(mapOf("a" to 1))
        // "a" exists, so 1 comes back and the lambda's 2 is never stored; "b" is absent, so 3 is
        // stored and returned.
        assertEquals(1, map.getOrPut("a") { 2 })
        assertEquals(3, map.getOrPut("b") { 3 })
        assertEquals(3, map["b"])
        val filtered = linkedMapOf("z" to 1, "n" to null, "a" to 2).filterNotNullValues()
        assertEquals(listOf("z" to 1, "a" to 2), filtered.toList())
    }
}
