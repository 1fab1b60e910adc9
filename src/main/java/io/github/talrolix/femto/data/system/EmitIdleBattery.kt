/*
 * Gives a battery flow a fixed stand-by reading that a collector can emit instead of a measured
 * one.
 */
package io.github.talrolix.femto.data.system

import io.github.talrolix.femto.data.system.SystemStatusRepository.BatteryReading
import kotlinx.coroutines.flow.FlowCollector

/** Emits an unknown-percentage, not-charging battery reading. */
internal suspend fun FlowCollector<BatteryReading>.emitIdleBattery() {
    // A null percent marks the level as unknown, not zero.
    emit(BatteryReading(percent = null, charging = false))
}
