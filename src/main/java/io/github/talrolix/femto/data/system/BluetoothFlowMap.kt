/*
 * Turns a Unit trigger flow into Bluetooth readings, resampling the adapter through the repository
 * each time upstream emits.
 */
package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each upstream emission to a fresh Bluetooth reading. */
internal class BluetoothFlowMap(
  private val flow: Flow<Unit>,
  private val repository: SystemStatusRepository,
) : Flow<SystemStatusRepository.BluetoothReading> {
  override suspend fun collect(collector: FlowCollector<SystemStatusRepository.BluetoothReading>) {
    // Cold flow: upstream runs only while a collector is attached here.
    flow.collect(BluetoothFlowCollector(collector, repository))
  }
}
