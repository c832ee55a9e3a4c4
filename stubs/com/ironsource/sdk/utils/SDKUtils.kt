// Stand-in for the outside ironSource SDK's utilities (that SDK can't be had here).
package com.ironsource.sdk.utils

object SDKUtils {
    /** The version of this stand-in. */
    @JvmStatic
    fun getSDKVersion(): String = "0-stand-in"
}
