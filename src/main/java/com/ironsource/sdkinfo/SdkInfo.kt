/*
 * Reports the SDK version, the OMID library version constant and a fixed protocol version, "7".
 */
package com.ironsource.sdkinfo

import com.ironsource.sdk.tracking.omid.OmidConstants
import com.ironsource.sdk.utils.SDKUtils

class SdkInfo {
    fun getSdkVersion(): String {
        return SDKUtils.getSDKVersion()
    }

    fun getOmidLibVersion(): String {
        return OmidConstants.OMID_LIB_VERSION
    }

    fun getProtocolVersion(): String {
        return "7"
    }
}
