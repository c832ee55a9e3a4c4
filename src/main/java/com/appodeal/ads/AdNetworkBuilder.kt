package com.appodeal.ads

/**
 * Builds an ad network's instance.
 */
internal interface AdNetworkBuilder
