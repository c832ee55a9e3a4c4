// Stand-ins for the outside ironSource SDK's global data readers (that SDK can't be had here).
package com.ironsource.environment.globaldata

import android.content.Context
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class DataLevel {
    /** Gives the data of one level. */
    fun interface Provider {
        fun read(context: Context?): JSONObject
    }
}

class GlobalDataReader {

    fun readProviderData(context: Context?, provider: DataLevel.Provider): JSONObject = provider.read(context)

    fun getDataByKeys(keys: List<String?>): JSONObject = extractKeys(JSONObject(data.toMap()), keys.toTypedArray()) ?: JSONObject()

    companion object {
        /** The data the host has put; nothing collects device data in this build. */
        @JvmStatic
        val data = ConcurrentHashMap<String, Any>()

        /** The entries of [json] under [keys]; null when there are none. */
        @JvmStatic
        fun extractKeys(json: JSONObject, keys: Array<String?>): JSONObject? {
            val result = JSONObject()
            keys.filterNotNull().filter { json.has(it) }.forEach { result.put(it, json.get(it)) }
            return if (result.length() == 0) null else result
        }
    }
}

object MetaDataHelper {
    /** A copy of the metadata; null when there is none. */
    @JvmStatic
    fun readMetaData(metaData: JSONObject?): JSONObject? = metaData?.let { JSONObject(it.toString()) }
}
