// Stand-in for the outside ironSource SDK's OMID constants (that SDK can't be had here).
package com.ironsource.sdk.tracking.omid

object OmidConstants {
    /** No OMID library is in this build. */
    const val OMID_LIB_VERSION = "0-stand-in"
}
