package com.appodeal.ads.storage

import android.content.Context
import android.content.SharedPreferences
import com.appodeal.ads.context.AppContext

/**
 * One preferences file per service, opened through the application context that
 * ContextSynchronizer has set.
 */
class SharedPreferencesStorage {

    enum class Service(val fileName: String) {
        CampaignFrequency("campaign_frequency"),
        Sessions("sessions")
    }

    fun getInstance(service: Service): SharedPreferences =
        AppContext.instance.applicationContext!!.getSharedPreferences(service.fileName, Context.MODE_PRIVATE)
}
