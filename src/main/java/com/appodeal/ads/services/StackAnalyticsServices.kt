/*
 * Holds process-wide lazy singletons. The controller and its config both resolve to the one
 * EventDatabase, which is built on first access through either getter.
 */
package com.appodeal.ads.services

object StackAnalyticsServices {

    val reporterLazy = lazy { EventDatabase() }

    val stackAnalyticsLazy = lazy {
        reporterLazy.value
    }

    val configLazy = lazy {
        reporterLazy.value
    }

    fun getStackAnalytics(): StackAnalyticsController {
        return stackAnalyticsLazy.value
    }

    fun getStackAnalyticsConfig(): StackAnalyticsController.Config {
        return configLazy.value
    }

}
