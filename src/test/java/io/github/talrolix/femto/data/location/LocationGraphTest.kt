/*
 * Drives the shared location graph end to end by feeding simulated GPS fixes through Robolectric's
 * LocationManager shadow, then reading the trip state, the track log and the service starts and
 * stops that follow. Each location test first calls collectFixes, which keeps locationFlow
 * collected until GPS updates are requested. It then calls drive once per fix, and drive waits
 * until tripState reports that fix's time before the next fix is fed. setUp grants fine location,
 * resets preferences and clears track history before every test. tearDown cancels the scope that
 * holds the collector.
 */
package io.github.talrolix.femto.data.location

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.MainActivity
import io.github.talrolix.femto.R
import io.github.talrolix.femto.TripReadout
import io.github.talrolix.femto.TripTrackingService
import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.tripReadout
import io.github.talrolix.femto.ui.locale.resolve
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Degrees of latitude in one kilometre at 48° N. */
private const val KM_LAT = 1.0 / 111.19

/** Wall-clock time of the first fix. */
private const val T0 = 1_700_000_000_000L

/** Idles the main looper until [condition] holds, for at most ten seconds. */
private suspend fun waitFor(condition: suspend () -> Boolean) = withTimeout(10_000) {
    // The condition is checked again every 10 ms; after ten seconds withTimeout throws and fails
    // the calling test.
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        delay(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class LocationGraphTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Every test reads and resets this one graph obtained for the application.
     */
    private val graph = LocationGraph.get(app)
    /**
     * The Default dispatcher keeps the location collector off the runBlocking thread, so the test
     * body can keep feeding fixes while it runs.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @Before
    fun setUp() = runBlocking {
        // Fine location is granted before any test, so the graph may request GPS updates once
        // collection starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        graph.preferences.resetToDefaults()
        graph.trackLog.clearHistory()
    }

    @After
    fun tearDown() = scope.cancel()

    /** Collects the fixes as the home screen does, until GPS updates are requested. */
    private suspend fun collectFixes() {
        // The collect body is empty: the test only needs a subscriber and reads results from
        // tripState.
        scope.launch { graph.locationFlow().collect {} }
        waitFor { shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
    }

    /** Feeds a GPS fix [km] north of the start, [seconds] after T0, and waits for the trip to take it. */
    private suspend fun drive(km: Double, seconds: Long) {
        // Every fix keeps longitude 11.0 and moves only north, so the distance between fixes
        // equals the km difference.
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.0 + km * KM_LAT
            longitude = 11.0
            time = T0 + seconds * 1000
            // The elapsed-realtime clock advances by the same seconds as wall time, so both
            // timestamps agree on the gap between fixes.
            elapsedRealtimeNanos = seconds * 1_000_000_000
        }
        shadowOf(locationManager).simulateLocation(fix)
        // Without this wait the next fix could be simulated before this one is reflected, and
        // later assertions would read an older state.
        waitFor { graph.tripState.value.lastFixAtMs == fix.time }
    }

    @Test
    fun threeFixesMeasureTheTripAndResetZeroesIt() = runBlocking {
        collectFixes()
        drive(0.0, 0)
        drive(1.0, 60)
        drive(2.0, 120)
        val trip = graph.tripState.value
        // Three fixes 1 km and 60 s apart give 2000 m in 120 s, which is 16.67 m/s both for the
        // last leg and on average.
        assertEquals(2000.0, trip.distanceMeters, 10.0)
        assertEquals(16.67, trip.currentSpeedMps, 0.1)
        assertEquals(16.67, trip.avgSpeedMps, 0.1)
        val kmh = trip.tripReadout(SpeedUnitSetting.KILOMETERS.resolve())
        // 16.67 m/s × 3.6 = 60 km/h, and 2000 m is shown as 2.0 km.
        assertEquals(TripReadout("60 km/h", "2.0 km", "60 km/h"), kmh)
        val mph = trip.tripReadout(SpeedUnitSetting.MILES.resolve())
        // 16.67 m/s is about 37.3 mph, shown as 37, and 2 km is about 1.24 mi, shown as 1.2.
        assertEquals(TripReadout("37 mph", "1.2 mi", "37 mph"), mph)

        graph.resetTrip()
        // After reset the state must equal a freshly constructed TripState in every field.
        assertEquals(TripState(), graph.tripState.value)
    }

    @Test
    fun idleLongerThanTheAutoResetSpanStartsANewTrip() = runBlocking {
        graph.preferences.setTripAutoReset(TripAutoResetSetting.MINUTES_30)
        collectFixes()
        drive(0.0, 0)
        drive(1.0, 60)
        // This fix comes 29 minutes after the previous one at the same spot, which is inside the
        // 30-minute span, so the trip keeps its start time T0.
        drive(1.0, 60 + 29 * 60)
        assertEquals(T0, graph.tripState.value.startedAtMs)
        // This fix comes 31 minutes after the previous one, which is past the span, so a new trip
        // starts at this fix's time with zero distance.
        drive(2.0, 60 + 60 * 60)
        val trip = graph.tripState.value
        assertEquals(T0 + (60 + 60 * 60) * 1000L, trip.startedAtMs)
        assertEquals(0.0, trip.distanceMeters, 0.0)
    }

    @Test
    fun recordedFixesExportAsGpxAndClear() = runBlocking {
        graph.preferences.setTrackRecordingEnabled(true)
        collectFixes()
        drive(0.0, 0)
        drive(1.0, 60)
        drive(2.0, 120)
        val log = graph.trackLog
        // Points are looked up under T0, the trip's start time. The test waits because recording
        // may land after tripState has updated.
        waitFor { log.dao.pointsForTrip(T0).size == 3 }

        val file = File(app.cacheDir, "track.gpx")
        // exportTo returns the number of track points written, here all three.
        assertEquals(3, log.exportTo(Uri.fromFile(file)))
        val gpx = file.readText()
        assertTrue(gpx.contains("<gpx version=\"1.1\""))
        assertEquals(3, Regex("<trkpt lat=").findAll(gpx).count())
        // A content URI with no provider behind it yields null instead of a count.
        assertNull(log.exportTo(Uri.parse("content://nowhere/track.gpx")))

        log.clearHistory()
        assertEquals(0L, log.dao.count())
    }

    @Test
    fun backgroundRangingStartsTheForegroundServiceAndStopsIt() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The activity is created and resumed before the preference changes; the resulting service
        // start is then read from the shadow application.
        Robolectric.buildActivity(MainActivity::class.java).setup()

        graph.preferences.setBackgroundRangingEnabled(true)
        var started: Intent? = null
        // The started intent is captured inside the wait, because nextStartedService hands each
        // intent out only once.
        waitFor { shadowOf(app).nextStartedService?.also { started = it } != null }
        assertEquals(TripTrackingService::class.java.name, started?.component?.className)
        // Robolectric does not run the service by itself, so it is built from the captured intent
        // and created to inspect its foreground state.
        val service = Robolectric.buildService(TripTrackingService::class.java, started).create().get()
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.foregroundServiceType)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(
            app.getString(R.string.notification_trip_title),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
        )

        // The switched-off first emission stopped the service before it started: drop that stop.
        while (shadowOf(app).nextStoppedService != null) Unit
        // Turning the preference off must issue a fresh stop for the service, which the wait below
        // picks up.
        graph.preferences.setBackgroundRangingEnabled(false)
        var stopped: Intent? = null
        waitFor { shadowOf(app).nextStoppedService?.also { stopped = it } != null }
        assertEquals(TripTrackingService::class.java.name, stopped?.component?.className)
    }
}
