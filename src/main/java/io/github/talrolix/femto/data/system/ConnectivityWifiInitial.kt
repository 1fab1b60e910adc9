/*
 * Emits a disconnected Wi-Fi reading with level 0 as a starting value.
 */
package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<SystemStatusRepository.WifiReading>.emitInitialWifiReading() {
  emit(SystemStatusRepository.WifiReading(connected = false, level = 0))
}
