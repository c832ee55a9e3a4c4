package com.appodeal.ads.initializing

import com.appodeal.ads.AdNetworkBuilder
import com.appodeal.ads.utils.session.SessionManager
import kotlinx.coroutines.flow.StateFlow

internal interface AdNetworkStateProvider {
    fun updateBuilders(newBuilders: ArrayList<Pair<AdNetworkAdapter, AdNetworkBuilder?>>)
    fun getState(): StateFlow<List<AdNetworkInitItem>?>
}

/**
 * An ad network's adapter.
 */
internal interface AdNetworkAdapter

/**
 * One ad network to initialize: its adapter, its builder if it has one, and the session manager.
 */
internal class AdNetworkInitItem(
    val adapter: AdNetworkAdapter,
    val builder: AdNetworkBuilder?,
    val sessionManager: SessionManager
)
