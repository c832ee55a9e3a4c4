/*
 * Groups the Android context with device, application and user data, so request builders read
 * every report field from one object.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import com.appodeal.ads.modules.common.internal.data.ApplicationData
import com.appodeal.ads.modules.common.internal.data.DeviceData
import com.appodeal.ads.modules.common.internal.data.UserPersonalData

internal class RequestData(
    val context: Context,
    val deviceData: DeviceData,
    val applicationData: ApplicationData,
    val userPersonalData: UserPersonalData
)
