/*
 * Packs a cellular flag and a Wi-Fi reading into one ConnectivitySignals value, changing neither.
 */
package io.github.talrolix.femto.data.system

internal fun combineConnectivitySignals(
  cellular: Boolean,
  reading: SystemStatusRepository.WifiReading,
): SystemStatusRepository.ConnectivitySignals = SystemStatusRepository.ConnectivitySignals(
  cellular = cellular,
  wifi = reading,
)
