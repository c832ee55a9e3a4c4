/*
 * Ranks levels none < debug < verbose and parses names by exact, case-sensitive match, so null or
 * "Debug" yield none.
 */
package com.appodeal.ads.services.stack_analytics.event_service

internal enum class LogLevel(val priority: Int) {

    none(priority = 0),
    debug(priority = 1),
    verbose(priority = 2);

    companion object LogLevelParser {

        fun parse(string: String?): LogLevel {
            return values().find { it.name == string } ?: none
        }
    }
}
