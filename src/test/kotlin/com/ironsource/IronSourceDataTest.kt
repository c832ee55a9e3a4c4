/*
 * Tests ironSource's SdkInfoHolder and the data readers built on GlobalDataReader. SdkInfoHolder
 * must report the SDK version, the OMID library version and protocol version "7". The readers then
 * share the global entries placed in GlobalDataReader.data. AuctionData keeps only its own keys:
 * it takes a provider's object, called with the context set in ContextProvider, when that object
 * has any of those keys, and otherwise falls back to the global values. EventsData keeps a
 * different key.
 */
package com.ironsource

import android.app.Application
import com.ironsource.environment.ContextProvider
import com.ironsource.environment.auction.AuctionData
import com.ironsource.environment.events.EventsData
import com.ironsource.environment.globaldata.DataLevel
import com.ironsource.environment.globaldata.GlobalDataReader
import com.ironsource.sdk.tracking.omid.OmidConstants
import com.ironsource.sdk.utils.SDKUtils
import com.ironsource.sdkinfo.SdkInfoHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IronSourceDataTest {

    @Test
    fun sdkInfoAndTheDataReadByKeys() {
        val info = SdkInfoHolder.create()
        assertEquals(listOf(SDKUtils.getSDKVersion(), OmidConstants.OMID_LIB_VERSION, "7"),
            listOf(info.getSdkVersion(), info.getOmidLibVersion(), info.getProtocolVersion()))

        val app = RuntimeEnvironment.getApplication()
        ContextProvider.getInstance().updateAppContext(app)
        // Three global entries: asid, md, and other, which neither reader keeps.
        GlobalDataReader.data.putAll(mapOf("asid" to "s1", "md" to JSONObject().put("global", "1"), "other" to 2))
        // a provider's data is narrowed to the auction keys
        val provided = AuctionData { context ->
            assertSame(app, context)
            // The provider's md takes the place of the global one, and its other entry is dropped.
            JSONObject().put("md", JSONObject().put("level", "2")).put("other", 3)
        }.readData()
        assertEquals("""{"md":{"level":"2"}}""", provided.toString())
        // no provider, or one with none of the keys: the global data
        assertEquals("""{"md":{"global":"1"}}""", AuctionData(null).readData().toString())
        // A provider that gives an empty object falls back to the global md.
        assertEquals("""{"md":{"global":"1"}}""", AuctionData(DataLevel.Provider { JSONObject() }).readData().toString())
        // From the same global data, EventsData must keep only asid.
        assertEquals("""{"asid":"s1"}""", EventsData().readData().toString())
    }
}
