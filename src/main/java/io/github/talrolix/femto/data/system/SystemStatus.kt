package io.github.talrolix.femto.data.system

/**
 * One snapshot of the dock's status cluster, built by [systemStatus]. The defaults are the idle
 * readings (nothing connected, levels unknown, no fix).
 */
data class SystemStatus(
    /** Whether a validated cellular network is up. */
    val cellConnected: Boolean = false,
    /** Cellular signal level 0..4, or null without a reading. */
    val cellLevel: Int? = null,
    /** Whether a validated Wi-Fi network is up. */
    val wifiConnected: Boolean = false,
    /** Wi-Fi signal level 0..4; 0 while disconnected. */
    val wifiLevel: Int = 0,
    /** Whether the Bluetooth adapter is on. */
    val bluetoothEnabled: Boolean = false,
    /** Whether an audio device (A2DP or headset) is connected. */
    val bluetoothConnected: Boolean = false,
    /** Battery charge in percent, or null when unknown. */
    val batteryPercent: Int? = null,
    /** Whether the battery is charging (or full on power). */
    val batteryCharging: Boolean = false,
    /** Whether a GPS fix arrived within the last 30 s. */
    val gpsFixed: Boolean = false,
    /** Satellites used in the current fix. */
    val gpsSatellites: Int = 0,
)
