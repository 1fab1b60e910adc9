/*
 * Turns Wi-Fi network callbacks into WifiReading values on the producer. Capability changes give
 * the state and level, and a loss gives disconnected at level zero.
 */
package io.github.talrolix.femto.data.system

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import io.github.talrolix.femto.data.system.SystemStatusRepository.WifiReading
import kotlinx.coroutines.channels.ProducerScope

/**
 * NetworkCallback that surfaces Wi-Fi connectivity state changes on [producer], using
 * [repository]'s `wifiLevelFrom` to derive the level on every onCapabilitiesChanged.
 */
internal class WifiCallback(
    private val producer: ProducerScope<WifiReading>,
    private val repository: SystemStatusRepository,
) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(
        network: Network,
        caps: NetworkCapabilities,
    ) {
        // Both Wi-Fi transport and validation are needed, so a Wi-Fi link that is not validated
        // reads as not connected.
        val connected =
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // trySend never suspends the callback thread, and the result of a failed send is ignored.
        producer.trySend(WifiReading(connected, repository.wifiLevelFrom(caps)))
    }

    override fun onLost(network: Network) {
        producer.trySend(WifiReading(connected = false, level = 0))
    }
}
