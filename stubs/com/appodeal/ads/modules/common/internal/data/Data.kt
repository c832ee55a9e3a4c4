// Stand-ins for the outside ad SDK's application, device and user data (that SDK can't be had here).
package com.appodeal.ads.modules.common.internal.data

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.SystemClock
import org.json.JSONObject
import java.util.UUID

/**
 * The SDK's settings as given; the session and its uptimes are counted from this object's creation.
 */
class ApplicationData(
    val sdkKey: String?,
    val sdkVersion: String? = null,
    val frameworkName: String? = null,
    val frameworkVersion: String? = null,
    val pluginVersion: String? = null,
    val segmentId: Long? = null,
) {
    private val startedAt = System.currentTimeMillis()
    private val startedAtMono = SystemClock.elapsedRealtime()

    val sessionUuid: String? = UUID.randomUUID().toString()
    val uptime: Long get() = System.currentTimeMillis() - startedAt
    val uptimeMono: Long get() = SystemClock.elapsedRealtime() - startedAtMono

    fun getPackageName(context: Context): String = context.packageName

    fun getVersionName(context: Context): String? = packageInfo(context).versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int = packageInfo(context).versionCode

    private fun packageInfo(context: Context): PackageInfo =
        context.packageManager.getPackageInfo(context.packageName, 0)
}

class DeviceData(private val context: Context) {
    val timeStamp: Long get() = System.currentTimeMillis()

    @Suppress("DEPRECATION")
    val isConnected: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}

/**
 * Without an advertising id, one is generated for this object.
 */
class UserPersonalData(
    private val advertisingId: String? = null,
    val cachedToken: JSONObject? = null,
    val extraData: JSONObject? = null,
) {
    val ifa: String = advertisingId ?: UUID.randomUUID().toString()

    fun wasAdIdGenerated(): Boolean = advertisingId == null
}
