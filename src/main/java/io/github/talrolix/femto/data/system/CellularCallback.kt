/*
 * Network callback that pushes a Boolean into the producer channel: true only for a validated
 * cellular network, false once a network is lost.
 */
package io.github.talrolix.femto.data.system

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.ProducerScope

/** Reports whether a validated cellular network is available. */
internal class CellularCallback(private val scope: ProducerScope<Boolean>) : ConnectivityManager.NetworkCallback() {
  override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
    // trySend never suspends, so it works from this plain callback; a failed send is ignored.
    scope.trySend(caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
  }

  override fun onLost(network: Network) {
    // Loss always reports false, whatever capabilities came before.
    scope.trySend(false)
  }
}
