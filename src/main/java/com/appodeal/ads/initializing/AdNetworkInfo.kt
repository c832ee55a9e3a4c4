/*
 * Holds an ad network's name and its adapter and adapter SDK versions.
 */
package com.appodeal.ads.initializing

internal data class AdNetworkInfo(val name: String, val adapterVersion: String, val adapterSdkVersion: String)
