/*
 * Gives a bluetooth flow a fixed reading that a collector can emit instead of an observed adapter
 * state.
 */
package io.github.talrolix.femto.data.system

import io.github.talrolix.femto.data.system.SystemStatusRepository.BluetoothReading
import kotlinx.coroutines.flow.FlowCollector

/** Emits a disconnected, disabled bluetooth reading. */
internal suspend fun FlowCollector<BluetoothReading>.emitIdleBluetooth() {
    // Both flags are false, so the status shows bluetooth as off.
    emit(BluetoothReading(enabled = false, connected = false))
}
