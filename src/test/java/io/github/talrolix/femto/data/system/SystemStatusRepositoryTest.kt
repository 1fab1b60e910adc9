/*
 * Tests SystemStatusRepository's readings from Bluetooth, battery, network callbacks, GNSS status
 * and a fix flow, and its online flag across several networks. The first test collects both flows
 * on Dispatchers.Main, which Robolectric runs only when the main looper is idled, so idle()
 * follows every change before an assertion. It then calls the repository's registered network
 * callbacks directly, finding each one by its class. The second test wraps the application so
 * every system service is null and checks the readings the repository gives then.
 */
package io.github.talrolix.femto.data.system

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SystemStatusRepositoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds validated capabilities with one transport; signal strength stays unspecified unless
     * an RSSI is given.
     */
    private fun caps(transport: Int, rssi: Int = NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED) =
        ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(transport)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            setSignalStrength(rssi)
        }

    @Test
    fun reportsEachSourceAndOnlineUntilTheLastNetworkGoes() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED)
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING),
        )
        // Fixes are pushed by setting this flow; it starts with no fix.
        val fixes = MutableStateFlow<Location?>(null)
        val repo = SystemStatusRepository(app, fixes)
        var status = SystemStatus()
        var online: Boolean? = null
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch { repo.statusFlow().collect { status = it } }
        scope.launch { repo.onlineFlow().collect { online = it } }
        idle()

        // The repository registered these callbacks when collection started, which is why this
        // comes after the first idle.
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val wifi = ShadowNetwork.newInstance(1)
        val cell = ShadowNetwork.newInstance(2)
        callbacks.filterIsInstance<WifiCallback>().single().onCapabilitiesChanged(wifi, caps(NetworkCapabilities.TRANSPORT_WIFI, -50))
        callbacks.filterIsInstance<CellularCallback>().single().onCapabilitiesChanged(cell, caps(NetworkCapabilities.TRANSPORT_CELLULAR))
        // Three GPS satellites, of which the first two are marked as used in the fix.
        val gnss = GnssStatus.Builder().apply {
            for (used in listOf(true, true, false)) {
                addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30f, 45f, 90f, true, true, used, false, 0f, false, 0f)
            }
        }.build()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateGnssStatus(gnss)
        fixes.value = Location(LocationManager.GPS_PROVIDER)
        idle()
        // Among the expected values, 80 is the 40/50 battery reading and 2 is the number of
        // satellites flagged as used.
        assertEquals(SystemStatus(true, null, true, 4, true, true, 80, true, true, 2), status)

        // Thirty seconds of looper time pass with no new fix, after which the GPS-fixed flag must
        // drop to false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(false, status.gpsFixed)

        val online1 = callbacks.filterIsInstance<OnlineNetworkCallback>().single()
        online1.onAvailable(wifi)
        online1.onAvailable(cell)
        // Losing Wi-Fi while the cellular network is still available must keep the flag true.
        online1.onLost(wifi)
        idle()
        assertEquals(true, online)
        // Only when the last available network is lost does the flag turn false.
        online1.onLost(cell)
        idle()
        assertEquals(false, online)
        scope.cancel()
    }

    @Test
    fun withoutServicesOrPermissionsGivesIdleReadings() = runBlocking {
        // The wrapper returns itself as the application context and null for every service, so the
        // repository cannot reach a service through either path.
        val bare = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this

            override fun getSystemService(name: String): Any? = null
        }
        val repo = SystemStatusRepository(bare, flowOf(null))
        // With no services and no fixes, the first emission equals a default SystemStatus and the
        // online flag is false.
        assertEquals(SystemStatus(), repo.statusFlow().first())
        assertEquals(false, repo.onlineFlow().first())
    }
}
