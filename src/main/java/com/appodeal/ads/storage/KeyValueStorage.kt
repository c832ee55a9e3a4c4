/*
 * One shared SharedPreferencesStorage for the whole process.
 */
package com.appodeal.ads.storage

object KeyValueStorage {
    val manager = SharedPreferencesStorage()
}
