/*
 * A static factory that builds a new SdkInfo on every call, with no caching.
 */
package com.ironsource.sdkinfo

class SdkInfoHolder {
    companion object {
        @JvmStatic
        fun create(): SdkInfo = SdkInfo()
    }
}
