/*
 * Builds the auction payload as JSON from global data limited to the keys listed in AuctionKeys.
 * When a provider is given, device data read through it is filtered down to those keys. Otherwise
 * the reader's own lookup by keys is used. Any metadata under "md" is then passed through
 * MetaDataHelper and written back.
 */
package com.ironsource.environment.auction

import com.ironsource.environment.ContextProvider
import com.ironsource.environment.globaldata.DataLevel
import com.ironsource.environment.globaldata.GlobalDataReader
import com.ironsource.environment.globaldata.MetaDataHelper
import org.json.JSONException
import org.json.JSONObject

class AuctionData(private val mAuctionLevelProvider: DataLevel.Provider?) {
    private val mReader: GlobalDataReader
    private val mKeys: MutableList<String?>

    init {
        // Copies the key list, so each instance holds its own list of keys.
        mKeys = ArrayList(AuctionKeys().keys)
        mReader = GlobalDataReader()
    }

    /**
     * Returns the auction data as a JSON object, with the metadata kept under the "md" key like:
     * "md"{"key":"value"}
     */
    @Throws(JSONException::class)
    fun readData(): JSONObject {
        var auctionData: JSONObject? = null

        // add only if a provider is given
        if (null != mAuctionLevelProvider) {
            val deviceData = mReader.readProviderData(
                ContextProvider.getInstance().getApplicationContext(),
                mAuctionLevelProvider
            )
            auctionData = GlobalDataReader.extractKeys(deviceData, mKeys.toTypedArray())
        }


        // Covers two cases: no provider was given, or extractKeys returned null for the provider's
        // data.
        if (auctionData == null) {
            auctionData = mReader.getDataByKeys(mKeys)
        }

        // optJSONObject gives null when "md" is missing or is not a JSON object.
        val readMetaData = MetaDataHelper.readMetaData(auctionData.optJSONObject("md"))

        // The "md" entry is replaced only when the helper returns a value, so otherwise the entry
        // stays as it was read.
        if (readMetaData != null) {
            auctionData.put("md", readMetaData)
        }

        return auctionData
    }
}
