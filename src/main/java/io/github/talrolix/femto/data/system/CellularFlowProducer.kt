/*
 * Channel producer for cellular availability: seeds false, registers a CellularCallback for
 * cellular networks, then unregisters it when the channel closes.
 */
package io.github.talrolix.femto.data.system

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Boolean>.cellularProducer(cm: ConnectivityManager) {
  // Seeds false so collectors get a value before any callback fires.
  trySend(false)
  val callback = CellularCallback(this)
  val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
  cm.registerNetworkCallback(request, callback)
  // Suspends until the collector cancels; without this unregister the callback would stay
  // registered with the system.
  awaitClose { cm.unregisterNetworkCallback(callback) }
}
