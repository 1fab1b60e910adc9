package io.github.talrolix.femto.data.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

/** How often a missing location permission is looked for again. */
private const val PERMISSION_POLL_MS = 2_000L

/** Speed at or above which the vehicle counts as moving (about 7 km/h). */
private const val MOVING_SPEED_MPS = 2.0

/**
 * The application's location layer: one shared stream of fixes from the LocationManager, the trip
 * measured from them, the track log they are recorded to, and the location settings.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class LocationGraph private constructor(private val app: Context) {
    /** The location settings store. */
    val preferences = LocationPreferences(app)

    /** The recorded track. */
    val trackLog = TrackLogRepository(app, TrackLogDatabase.get(app).trackPointDao())

    /**
     * Fixes reach onFix from the stream collected in this scope.
     */
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * SupervisorJob keeps a failed child, such as a prune, from cancelling the rest of the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val trip = MutableStateFlow(TripState())

    /** The previous fix of the current trip, null before its first. */
    @Volatile
    private var lastFix: Location? = null

    /** The trip measured from the fixes. */
    val tripState: StateFlow<TripState> = trip.asStateFlow()

    /** Whether background ranging is on. */
    val backgroundRangingEnabled: Flow<Boolean> =
        preferences.settings.map { it.backgroundRangingEnabled }.distinctUntilChanged()

    /**
     * Null, then each fix. Updates are requested per the quality, interval and minimum distance
     * settings while someone collects, restarting when one of those changes.
     */
    private val fixes: SharedFlow<Location?> = preferences.settings
        .distinctUntilChanged { old, new ->
            old.quality == new.quality &&
                old.intervalMillis == new.intervalMillis &&
                old.minUpdateDistanceMeters == new.minUpdateDistanceMeters
        }
        .flatMapLatest { updates(it) }
        .onEach { onFix(it) }
        .onStart<Location?> { emit(null) }
        .shareIn(scope, SharingStarted.WhileSubscribed(), replay = 1)

    init {
        // Prunes the track log at start and whenever the retention changes.
        scope.launch {
            // A failing prune ends this collector, so later retention changes are no longer
            // applied.
            preferences.settings.map { it.trackRetention }.distinctUntilChanged().collect { trackLog.prune(it) }
        }
    }

    /** The shared fixes: null until the first arrives. */
    fun locationFlow(): Flow<Location?> = fixes

    /** Whether the vehicle moves, from the current trip speed at each fix; UNKNOWN before one. */
    fun vehicleMotion(): Flow<VehicleMotion> = fixes
        .map { fix ->
            when {
                // The shared fixes replay null before the first one, which reads as UNKNOWN.
                fix == null -> VehicleMotion.UNKNOWN
                // onFix has already updated the trip for this fix before it reaches here, so the
                // speed is this fix's.
                trip.value.currentSpeedMps >= MOVING_SPEED_MPS -> VehicleMotion.MOVING
                else -> VehicleMotion.STOPPED
            }
        }
        .distinctUntilChanged()

    /** Zeroes the trip; the next fix starts a new one. */
    fun resetTrip() {
        // Clearing lastFix makes the next onFix start a new trip.
        lastFix = null
        trip.value = TripState()
    }

    /**
     * Fixes from GPS (with the precise permission) and network, where present, once a location
     * permission is held.
     */
    private fun updates(settings: LocationSettings): Flow<Location> = callbackFlow {
        // The flow stays silent, polling every 2 s, until either permission is held. Providers are
        // chosen once per restart, so a fine permission granted later adds GPS only after the next
        // restart.
        while (!app.hasFineLocationPermission() && !app.hasCoarseLocationPermission()) delay(PERMISSION_POLL_MS)
        val providers = locationManager.allProviders.filter {
            (it == LocationManager.GPS_PROVIDER && app.hasFineLocationPermission()) ||
                it == LocationManager.NETWORK_PROVIDER
        }
        val request = LocationRequestCompat.Builder(settings.intervalMillis)
            .setQuality(
                when (settings.quality) {
                    LocationQualitySetting.HIGH -> LocationRequestCompat.QUALITY_HIGH_ACCURACY
                    LocationQualitySetting.BALANCED -> LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY
                    LocationQualitySetting.LOW -> LocationRequestCompat.QUALITY_LOW_POWER
                },
            )
            .setMinUpdateDistanceMeters(settings.minUpdateDistanceMeters.toFloat())
            .build()
        // One listener for all providers lets the single removeUpdates in awaitClose stop them
        // all. trySend never blocks the main thread; a fix is dropped if the channel buffer is
        // full.
        val listener = LocationListenerCompat { trySend(it) }
        // When no provider qualifies, no fix ever arrives until the flow is cancelled.
        providers.forEach {
            LocationManagerCompat.requestLocationUpdates(
                locationManager,
                it,
                request,
                ContextCompat.getMainExecutor(app),
                listener,
            )
        }
        awaitClose { LocationManagerCompat.removeUpdates(locationManager, listener) }
    }

    /**
     * Adds [fix] to the trip, first starting a new trip when there is none or, with auto reset on,
     * when the trip was idle longer than its span; records the fix while track recording is on.
     */
    private suspend fun onFix(fix: Location) {
        // Settings are read at each fix, so auto reset and recording follow the current values.
        val settings = preferences.settings.first()
        val previous = lastFix
        val span = settings.tripAutoReset.spanMillis
        // A span of 0 (OFF) never starts a new trip. With HOURS_1, a gap of 3_600_001 ms starts
        // one; exactly 3_600_000 ms continues.
        val state = if (previous == null || (span > 0 && fix.time - previous.time > span)) {
            TripState(
                currentSpeedMps = if (fix.hasSpeed()) fix.speed.toDouble() else 0.0,
                startedAtMs = fix.time,
                lastFixAtMs = fix.time,
            )
        } else {
            val step = previous.distanceTo(fix).toDouble()
            val distance = trip.value.distanceMeters + step
            // Without a reported speed, 50 m over 5 s gives 10 m/s; a zero or backwards time step
            // gives 0.
            val stepSeconds = (fix.time - previous.time) / 1000.0
            // The average spans the whole trip including stops, e.g. 3000 m over 600 s gives 5
            // m/s.
            val tripSeconds = (fix.time - (trip.value.startedAtMs ?: fix.time)) / 1000.0
            TripState(
                distanceMeters = distance,
                currentSpeedMps = when {
                    fix.hasSpeed() -> fix.speed.toDouble()
                    stepSeconds > 0 -> step / stepSeconds
                    else -> 0.0
                },
                avgSpeedMps = if (tripSeconds > 0) distance / tripSeconds else 0.0,
                startedAtMs = trip.value.startedAtMs ?: fix.time,
                lastFixAtMs = fix.time,
            )
        }
        // Both are set after the state is computed; resetTrip may run on another thread, hence the
        // volatile field.
        lastFix = fix
        trip.value = state
        // The trip's start time is its id, so every point of one trip shares it.
        val tripId = state.startedAtMs
        if (settings.trackRecordingEnabled && tripId != null) trackLog.record(fix, tripId)
    }

    /** Holds the one graph of the running application. */
    companion object {
        @Volatile
        private var instance: LocationGraph? = null

        /** The application's location graph, made on first use. */
        fun get(context: Context): LocationGraph {
            val app = context.applicationContext
            return synchronized(this) {
                // The lock keeps two threads from making two graphs; a different application
                // context makes a fresh graph.
                instance?.takeIf { it.app === app } ?: LocationGraph(app).also { instance = it }
            }
        }
    }
}
