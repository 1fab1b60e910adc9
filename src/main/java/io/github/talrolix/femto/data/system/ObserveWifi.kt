package io.github.talrolix.femto.data.system

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.github.talrolix.femto.data.system.SystemStatusRepository.WifiReading
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Registers a Wi-Fi [ConnectivityManager.NetworkCallback] and emits Wi-Fi connectivity
 * and level changes through this [ProducerScope]. The callback is unregistered when the
 * consumer flow is closed via [awaitClose].
 */
internal suspend fun ProducerScope<WifiReading>.observeWifi(
    connectivityManager: ConnectivityManager,
    repository: SystemStatusRepository,
) {
    val callback = WifiCallback(producer = this, repository = repository)
    val request =
        NetworkRequest
            .Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
    // The request filters to Wi-Fi transport, so the callback only sees Wi-Fi networks.
    connectivityManager.registerNetworkCallback(request, callback)
    // Suspends until the collector cancels; unregistering here keeps the callback from outliving
    // the flow.
    awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
}
