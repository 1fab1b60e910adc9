package io.github.talrolix.femto.data.system

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.channels.ProducerScope

/** Forwards Bluetooth broadcasts as fresh [SystemStatusRepository.BluetoothReading] emissions. */
internal class BluetoothBroadcastReceiver(
  private val scope: ProducerScope<SystemStatusRepository.BluetoothReading>,
  private val repository: SystemStatusRepository,
  private val adapter: BluetoothAdapter,
) : BroadcastReceiver() {
  /** Invoked when a Bluetooth broadcast arrives. Resamples the adapter state. */
  override fun onReceive(context: Context, intent: Intent) {
    // The intent payload is ignored and the adapter is read again, so any broadcast yields current
    // state. trySend drops the reading instead of blocking if the channel is full or closed.
    scope.trySend(repository.readBluetooth(adapter))
  }
}
