/*
 * Fills a JSON object with SDK, app, session and user identity fields from one RequestData, for
 * use as the "appodeal" section of a report body. jsonObject invokes it as a builder lambda, which
 * writes one key per property, using hasValue for plain values and hasObject for nested objects.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import com.appodeal.ads.ext.JsonObjectBuilder

internal class AppInfoJsonBuilder(private val data: RequestData) : Function1<JsonObjectBuilder, Unit> {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.hasValue("sdk", data.applicationData.sdkVersion)
        builder.hasValue("app_key", data.applicationData.sdkKey)
        builder.hasValue("ifa", data.userPersonalData.ifa)
        builder.hasValue("adidg", data.userPersonalData.wasAdIdGenerated())
        builder.hasValue("timestamp", data.deviceData.timeStamp)
        builder.hasValue("framework", data.applicationData.frameworkName)
        builder.hasValue("framework_version", data.applicationData.frameworkVersion)

        builder.hasValue("plugin_version", data.applicationData.pluginVersion)

        builder.hasValue("segment_id", data.applicationData.segmentId)
        builder.hasValue("session_uuid", data.applicationData.sessionUuid)
        builder.hasValue("session_uptime", data.applicationData.uptime)
        builder.hasValue("session_uptime_m", data.applicationData.uptimeMono)
        // The token and ext fields are written as nested objects rather than plain values.
        builder.hasObject("token", data.userPersonalData.cachedToken)
        builder.hasObject("ext", data.userPersonalData.extraData)

        // The package name and version fields are read through the stored Context rather than held
        // on ApplicationData directly.
        builder.hasValue("package", data.applicationData.getPackageName(data.context))
        builder.hasValue("package_version", data.applicationData.getVersionName(data.context))
        builder.hasValue("package_code", data.applicationData.getVersionCode(data.context))
    }
}
