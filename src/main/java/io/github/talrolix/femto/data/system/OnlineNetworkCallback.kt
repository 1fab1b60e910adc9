package io.github.talrolix.femto.data.system

import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.ProducerScope

/**
 * Connectivity callback used by [SystemStatusRepository.onlineFlow].
 *
 * Adds/removes the network from [onlineNetworks] and emits `true` on availability, or
 * `onlineNetworks.isNotEmpty()` on loss, through [producer] with a non-blocking trySend.
 */
internal class OnlineNetworkCallback(
    private val onlineNetworks: MutableSet<Network>,
    private val producer: ProducerScope<Boolean>,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // A set, so a network reported available twice is counted once; any available network
        // means online.
        onlineNetworks.add(network)
        producer.trySend(true)
    }

    /**
     * Loss of one network only reports offline once no other tracked network remains.
     */
    override fun onLost(network: Network) {
        onlineNetworks.remove(network)
        producer.trySend(onlineNetworks.isNotEmpty())
    }
}
