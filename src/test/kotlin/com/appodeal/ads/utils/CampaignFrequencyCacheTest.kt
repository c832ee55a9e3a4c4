/*
 * Checks the campaign frequency cache against the preferences that KeyValueStorage keeps for the
 * CampaignFrequency service. The test writes a valid JSON entry, an unparsable one and an int
 * directly into those preferences. A single lookup must then give the parsed object only for the
 * valid key and null for a broken or missing one, and the combined map must keep only the valid
 * entry.
 */
package com.appodeal.ads.utils

import android.app.Application
import com.appodeal.ads.context.ContextSynchronizer
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.storage.SharedPreferencesStorage.Service
import com.appodeal.ads.utils.campaign_frequency.CampaignFrequencyCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CampaignFrequencyCacheTest {

    @Test
    fun entriesRoundTripAndBrokenOnesAreSkipped() {
        ContextSynchronizer.setApplicationContext(RuntimeEnvironment.getApplication())
        KeyValueStorage.manager.getInstance(Service.CampaignFrequency).edit()
            .putString("c1", """{"shown":3}""").putString("broken", "{shown").putInt("number", 5).commit()
        assertEquals(3, CampaignFrequencyCache("c1").campaignFrequency!!.getInt("shown"))
        assertNull(CampaignFrequencyCache("broken").campaignFrequency)
        assertNull(CampaignFrequencyCache("missing").campaignFrequency)
        val all = CampaignFrequencyCache.getCampaignFrequencies()
        assertEquals(listOf("c1"), all.keys().asSequence().toList())
        assertEquals(3, all.getJSONObject("c1").getInt("shown"))
    }
}
