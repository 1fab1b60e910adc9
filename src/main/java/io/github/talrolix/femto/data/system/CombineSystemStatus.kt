package io.github.talrolix.femto.data.system

import io.github.talrolix.femto.data.system.SystemStatusRepository.BatteryReading
import io.github.talrolix.femto.data.system.SystemStatusRepository.BluetoothReading
import io.github.talrolix.femto.data.system.SystemStatusRepository.ConnectivitySignals
import io.github.talrolix.femto.data.system.SystemStatusRepository.GpsReading

/** Builds a [SystemStatus] from the five reactive sources combined by [SystemStatusRepository.statusFlow]. */
internal fun systemStatus(
    signals: ConnectivitySignals,
    bluetooth: BluetoothReading,
    battery: BatteryReading,
    cellularLevel: Int?,
    gps: GpsReading,
): SystemStatus =
    SystemStatus(
        cellConnected = signals.cellularConnected,
        cellLevel = cellularLevel,
        wifiConnected = signals.wifi.connected,
        wifiLevel = signals.wifi.level,
        bluetoothEnabled = bluetooth.enabled,
        bluetoothConnected = bluetooth.connected,
        batteryPercent = battery.percent,
        batteryCharging = battery.charging,
        gpsFixed = gps.fixed,
        gpsSatellites = gps.satellites,
    )
