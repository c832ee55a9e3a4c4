/*
 * Keeps the current ad network init items in a state flow that starts as an empty list. Each
 * updateBuilders call replaces the whole list, wrapping every adapter with its optional builder
 * and the shared session manager, and getState exposes it.
 */
package com.appodeal.ads.initializing

import com.appodeal.ads.AdNetworkBuilder
import com.appodeal.ads.utils.session.SessionManager
import com.appodeal.ads.utils.session.SessionManagerProxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class AdNetworkInitState(sessionManager: SessionManagerProxy) : AdNetworkStateProvider {

    private val sessionManager: SessionManager = sessionManager

    private val _state = MutableStateFlow<List<AdNetworkInitItem>>(emptyList())

    override fun updateBuilders(newBuilders: ArrayList<Pair<AdNetworkAdapter, AdNetworkBuilder?>>) {
        _state.value = newBuilders.map { (adapter, builder) ->
            AdNetworkInitItem(adapter, builder, sessionManager)
        }
    }

    override fun getState(): StateFlow<List<AdNetworkInitItem>?> = _state
}
