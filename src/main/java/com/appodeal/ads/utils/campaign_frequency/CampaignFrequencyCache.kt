/*
 * Reads campaign frequency records, stored as JSON strings under campaign ids in the
 * CampaignFrequency key-value store. The instance property parses the entry for its id on every
 * read. It returns null when that entry is missing, empty or not valid JSON. The companion gathers
 * every string entry into one JSON object keyed by campaign id.
 */
package com.appodeal.ads.utils.campaign_frequency

import android.text.TextUtils
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.storage.SharedPreferencesStorage.Service
import com.appodeal.ads.utils.Log
import org.json.JSONObject

class CampaignFrequencyCache internal constructor(private val campaignId: String) {

    val campaignFrequency: JSONObject?
        get() {
            val value = storage.manager.getInstance(Service.CampaignFrequency).getString(campaignId, null)
            var result: JSONObject? = null
            if (!TextUtils.isEmpty(value)) {
                try {
                    assert(value != null)
                    result = JSONObject(value!!)
                } catch (ex: Exception) {
                    Log.log(ex)
                }
            }
            return result
        }

    companion object {
        private val storage = KeyValueStorage

        fun getCampaignFrequencies(): JSONObject {
            val data = storage.manager.getInstance(Service.CampaignFrequency).all
            // Entries whose value is not a String are dropped here.
            val decodedData = data.entries
                .mapNotNull { (key, value) ->
                    (value as? String)?.let { key to it }
                }
                .toMap()

            return JSONObject().apply {
                decodedData.forEach { (key, value) ->
                    try {
                        // An entry that fails to parse is logged and left out; the remaining
                        // entries are still added.
                        put(key, JSONObject(value))
                    } catch (e: Exception) {
                        Log.log(e)
                    }
                }
            }
        }
    }
}
