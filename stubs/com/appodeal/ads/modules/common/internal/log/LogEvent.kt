// Stand-in for the outside ad SDK's log event (that SDK can't be had here).
package com.appodeal.ads.modules.common.internal.log

data class LogEvent(val key: String, val event: String, val message: String?, val logLevel: String?)
