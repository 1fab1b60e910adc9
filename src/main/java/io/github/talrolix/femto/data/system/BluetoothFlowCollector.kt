package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.FlowCollector

/** Resamples the BluetoothManager into a BluetoothReading on each upstream emission. */
internal class BluetoothFlowCollector<T>(
  private val collector: FlowCollector<SystemStatusRepository.BluetoothReading>,
  private val repository: SystemStatusRepository,
) : FlowCollector<T> {
  /** Samples the adapter from the repository's [BluetoothManager] and forwards the reading downstream. */
  override suspend fun emit(value: T) {
    // The upstream value is ignored. A missing BluetoothManager passes a null adapter, and
    // readBluetooth decides how that reads.
    collector.emit(repository.readBluetooth(repository.bluetoothManager?.adapter))
  }
}
