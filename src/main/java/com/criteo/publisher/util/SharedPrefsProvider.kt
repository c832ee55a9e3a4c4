package com.criteo.publisher.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * SharedPreferences provider.
 *
 * This class helps to retrieve SharedPreferences.
 *
 * @param [context] the context used to retrieve the SharedPreferences
 */
open class SharedPrefsProvider(
        private val context: Context) {

    /**
     * Default SharedPreferences of the application.
     */
    private val applicationPrefsLazy = lazy { PreferenceManager.getDefaultSharedPreferences(context)!! }

    /**
     * SharedPreferences dedicated to the SDK.
     */
    private val sdkPrefsLazy = lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)!! }

    /**
     * Opened on first call, then the same instance is returned.
     */
    open fun getInternalPreferences(): SharedPreferences = sdkPrefsLazy.value

    open fun getApplicationPreferences(): SharedPreferences = applicationPrefsLazy.value

    private companion object {
        /**
         * Renaming this points the SDK at a new, empty preferences file, and values stored under
         * the old name are no longer read.
         */
        private const val PREFS_NAME = "com.criteo.publisher.sdkSharedPreferences"
    }
}
