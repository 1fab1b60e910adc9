package io.github.talrolix.femto.data.system

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

/**
 * Reads the device status the dock shows (connectivity, Bluetooth, battery, cellular level, GPS)
 * and whether any network is up. A missing system service or a missing runtime permission gives
 * the idle reading for that source instead of failing the flow.
 *
 * @param context Any context; the application context is kept.
 * @param gpsFixes The shared location fixes; GPS-provider fixes mark the GPS as fixed for 30 s.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class SystemStatusRepository(
    context: Context,
    private val gpsFixes: Flow<Location?>,
) {
    /** Battery charge and charging flag; percent is null when unknown. */
    data class BatteryReading(val percent: Int?, val charging: Boolean)

    /** Adapter power and audio-device connection. */
    data class BluetoothReading(val enabled: Boolean, val connected: Boolean)

    /** Wi-Fi connection and its signal level 0..4. */
    data class WifiReading(val connected: Boolean, val level: Int)

    /** Cellular validity paired with the Wi-Fi reading. */
    data class ConnectivitySignals(val cellular: Boolean, val wifi: WifiReading) {
        /** Whether a validated cellular network is up. */
        val cellularConnected: Boolean get() = cellular
    }

    /** GPS fix state and satellites used in the fix. */
    data class GpsReading(val fixed: Boolean, val satellites: Int)

    /** The application context; GNSS callbacks run on its main executor. */
    internal val context: Context = context.applicationContext

    /** The Bluetooth service, or null where the device has none. */
    internal val bluetoothManager: BluetoothManager? = this.context.getSystemService(BluetoothManager::class.java)

    /**
     * A null manager makes its source fall back to the idle reading instead of failing the flow.
     */
    private val connectivityManager: ConnectivityManager? =
        this.context.getSystemService(ConnectivityManager::class.java)

    private val telephonyManager: TelephonyManager? = this.context.getSystemService(TelephonyManager::class.java)

    private val locationManager: LocationManager? = this.context.getSystemService(LocationManager::class.java)

    /** The dock's status, one snapshot per change of any source. */
    fun statusFlow(): Flow<SystemStatus> =
        combine(connectivityFlow(), bluetoothFlow(), batteryFlow(), cellularLevelFlow(), gpsFlow()) {
                signals, bluetooth, battery, cellularLevel, gps ->
            systemStatus(signals, bluetooth, battery, cellularLevel, gps)
        }

    /** Whether any network with internet capability is up; false once the last one is lost. */
    fun onlineFlow(): Flow<Boolean> {
        // Without the connectivity service the device never reads as online.
        val cm = connectivityManager ?: return flowOf(false)
        return callbackFlow {
            // Starts offline; the callback reports networks as they become available.
            trySend(false)
            // The set holds every network with internet, so losing one of several keeps the flow
            // online.
            val callback = OnlineNetworkCallback(mutableSetOf(), this)
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            cm.registerNetworkCallback(request, callback)
            // Unregistering on close stops callbacks once the collector leaves.
            awaitClose { cm.unregisterNetworkCallback(callback) }
        }
    }

    /** Samples [adapter]: on or off, and whether an A2DP or headset device is connected. */
    internal fun readBluetooth(adapter: BluetoothAdapter?): BluetoothReading {
        // A missing or disabled adapter reads as nothing connected, without querying profiles.
        if (adapter == null || !adapter.isEnabled) return BluetoothReading(enabled = false, connected = false)
        val connected =
            AUDIO_PROFILES.any { adapter.getProfileConnectionState(it) == BluetoothProfile.STATE_CONNECTED }
        return BluetoothReading(enabled = true, connected = connected)
    }

    /** Wi-Fi level 0..4 from the RSSI the capabilities carry; 0 when they carry none. */
    internal fun wifiLevelFrom(caps: NetworkCapabilities): Int {
        val rssi = caps.signalStrength
        // Without an RSSI the level is 0 rather than a guessed bucket.
        if (rssi == NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED) return 0
        // Five buckets give levels 0..4, matching the cellular range.
        @Suppress("DEPRECATION")
        return WifiManager.calculateSignalLevel(rssi, 5)
    }

    /** Cellular signal levels from [manager]'s telephony callback, starting with no reading. */
    internal fun telephonySignalFlow(manager: TelephonyManager): Flow<Int?> =
        callbackFlow {
            // The callback sends each level into this producer.
            val callback = SignalStrengthCallback(this)
            // Callbacks run on the main thread.
            manager.registerTelephonyCallback(context.mainExecutor, callback)
            awaitClose { manager.unregisterTelephonyCallback(callback) }
        }.onStart { emitNoSignal() }

    /** Satellites used in fix, from [manager]'s GNSS status callback. */
    internal fun gnssSatelliteCallbackFlow(manager: LocationManager): Flow<Int> =
        callbackFlow { trackGnssSatellites(manager, this@SystemStatusRepository) }

    /** GPS fix state (held 30 s after each GPS fix) paired with the satellite count. */
    internal fun gpsFlow(): Flow<GpsReading> =
        combine(gpsFixedFlow(), gnssSatelliteFlow()) { fixed, satellites -> gpsReading(fixed, satellites) }

    /**
     * Null fixes are dropped. transformLatest cancels the running 30 s hold when a newer GPS fix
     * arrives, so the hold restarts from the latest fix.
     */
    private fun gpsFixedFlow(): Flow<Boolean> =
        gpsFixes
            .filterNotNull()
            .filterGpsProvider()
            .transformLatest { emitGpsFixedState(it) }
            .onStart { emitGpsFixedFalse() }

    private fun gnssSatelliteFlow(): Flow<Int> {
        val manager = locationManager
        // Without the location service or fine-location permission the satellite count stays 0.
        if (manager == null || !granted(Manifest.permission.ACCESS_FINE_LOCATION)) return flowOf(0)
        return gnssSatelliteTrigger().transformLatest { emitGnssSatelliteCounts(this@SystemStatusRepository, manager) }
    }

    private fun connectivityFlow(): Flow<ConnectivitySignals> {
        val cm = connectivityManager
            ?: return flow { emitInitialWifiReading() }.map { combineConnectivitySignals(false, it) }
        val cellular = callbackFlow { cellularProducer(cm) }
        // The onStart seed lets combine emit before the first Wi-Fi callback.
        val wifi = callbackFlow { observeWifi(cm, this@SystemStatusRepository) }.onStart { emitInitialWifiReading() }
        return combine(cellular, wifi) { cell, reading -> combineConnectivitySignals(cell, reading) }
    }

    private fun bluetoothFlow(): Flow<BluetoothReading> {
        // Without BLUETOOTH_CONNECT the reading stays idle and no receiver is registered.
        if (!granted(Manifest.permission.BLUETOOTH_CONNECT)) return flow { emitIdleBluetooth() }
        val adapter = bluetoothManager?.adapter
        val changes: Flow<BluetoothReading> =
            if (adapter == null) {
                // No adapter: only the onStart sample is emitted.
                emptyFlow()
            } else {
                callbackFlow {
                    val receiver = BluetoothBroadcastReceiver(this, this@SystemStatusRepository, adapter)
                    val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED).apply {
                        addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                    }
                    // Registered not exported, so other apps cannot send to it. It is unregistered
                    // when the collector leaves.
                    ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                    awaitClose { context.unregisterReceiver(receiver) }
                }
            }
        // The first reading is sampled at once; the receiver then resamples on each broadcast.
        return changes.onStart { emitAll(BluetoothFlowMap(flowOf(Unit), this@SystemStatusRepository)) }
    }

    private fun batteryFlow(): Flow<BatteryReading> {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        return callbackFlow {
            // Registering delivers the sticky battery broadcast, when there is one, to the receiver.
            val receiver = BatteryReceiver { trySend(batteryReadingOf(it)) }
            // Not exported, so other apps cannot deliver battery intents to it.
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            awaitClose { context.unregisterReceiver(receiver) }
        }.onStart {
            // A null receiver registers nothing and only returns the sticky broadcast. Null means
            // there is no battery broadcast yet, so the idle reading goes first.
            if (ContextCompat.registerReceiver(context, null, filter, ContextCompat.RECEIVER_NOT_EXPORTED) == null) {
                emitIdleBattery()
            }
        }
    }

    private fun cellularLevelFlow(): Flow<Int?> {
        val manager = telephonyManager
        // The telephony callback API needs Android 12 (S). Earlier releases, or no telephony
        // service, give no reading.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return flow { emitNoSignal() }
        return flow { emitInitialCellularLevel() }
            .transformLatest { cellularLevelTransform(this@SystemStatusRepository, manager, it) }
    }

    private fun batteryReadingOf(intent: Intent): BatteryReading {
        // Missing level or scale extras default to -1 and give a null percent.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        return BatteryReading(
            percent = if (level >= 0 && scale > 0) level * 100 / scale else null,
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
        )
    }

    /**
     * Checked when each flow is built, so a permission granted later takes effect on the next
     * collection.
     */
    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private companion object {
        /** Profiles whose connection counts as a connected Bluetooth device. */
        val AUDIO_PROFILES = listOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)
    }
}
