/*
 * Reads global data for the keys listed in EventKeys and returns it as JSON. Unlike the auction
 * data, it has no provider path and no metadata step.
 */
package com.ironsource.environment.events

import com.ironsource.environment.globaldata.GlobalDataReader
import org.json.JSONException
import org.json.JSONObject

class EventsData {

    private val mReader: GlobalDataReader
    private val mKeys: MutableList<String?>

    init {
        mKeys = ArrayList(EventKeys().keys)
        mReader = GlobalDataReader()
    }

    /**
     * Reads the global data for the event keys.
     */
    @Throws(JSONException::class)
    fun readData(): JSONObject {
        return mReader.getDataByKeys(mKeys)
    }
}
