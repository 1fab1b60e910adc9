package io.github.talrolix.femto.data.location

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate keeps one DataStore per process for this file; DataStore fails when two
 * are active on the same file.
 */
private val Context.locationDataStore: DataStore<Preferences> by preferencesDataStore(name = "location_preferences")

/**
 * The location settings store. Enums are kept by name; a missing key, or a name no entry has,
 * reads as the default.
 */
class LocationPreferences(context: Context) {
    private val store = context.locationDataStore

    /** The current location settings. */
    val settings: Flow<LocationSettings> = store.data.map { preferences ->
        val default = LocationSettings.default
        // Enums are matched by name, so renaming an entry makes its stored value read as the
        // default.
        LocationSettings(
            quality = LocationQualitySetting.entries.find { it.name == preferences[QUALITY_KEY] }
                ?: default.quality,
            intervalMillis = preferences[INTERVAL_KEY] ?: default.intervalMillis,
            minUpdateDistanceMeters = preferences[MIN_DISTANCE_KEY] ?: default.minUpdateDistanceMeters,
            backgroundRangingEnabled = preferences[BACKGROUND_RANGING_KEY] ?: default.backgroundRangingEnabled,
            tripAutoReset = TripAutoResetSetting.entries.find { it.name == preferences[TRIP_AUTO_RESET_KEY] }
                ?: default.tripAutoReset,
            trackRecordingEnabled = preferences[TRACK_RECORDING_KEY] ?: default.trackRecordingEnabled,
            trackRetention = TrackRetentionSetting.entries.find { it.name == preferences[TRACK_RETENTION_KEY] }
                ?: default.trackRetention,
        )
    }

    /** Stores the location quality. */
    suspend fun setQuality(value: LocationQualitySetting) {
        // Storing the name rather than the ordinal lets entries be reordered without changing
        // stored choices.
        store.edit { it[QUALITY_KEY] = value.name }
    }

    /** Stores the wanted time between fixes. */
    suspend fun setIntervalMillis(value: Long) {
        store.edit { it[INTERVAL_KEY] = value }
    }

    /** Stores the distance a fix must move before the next one is delivered. */
    suspend fun setMinUpdateDistanceMeters(value: Int) {
        store.edit { it[MIN_DISTANCE_KEY] = value }
    }

    /** Stores whether fixes keep coming in the background. */
    suspend fun setBackgroundRangingEnabled(value: Boolean) {
        store.edit { it[BACKGROUND_RANGING_KEY] = value }
    }

    /** Stores the trip auto reset span. */
    suspend fun setTripAutoReset(value: TripAutoResetSetting) {
        store.edit { it[TRIP_AUTO_RESET_KEY] = value.name }
    }

    /** Stores whether fixes are recorded to the track log. */
    suspend fun setTrackRecordingEnabled(value: Boolean) {
        store.edit { it[TRACK_RECORDING_KEY] = value }
    }

    /** Stores how long recorded points are kept. */
    suspend fun setTrackRetention(value: TrackRetentionSetting) {
        store.edit { it[TRACK_RETENTION_KEY] = value.name }
    }

    /** Restores every location setting to its default. */
    suspend fun resetToDefaults() {
        // With every key removed, each field reads as its default.
        store.edit { it.clear() }
    }

    /** The keys of the stored location settings. */
    private companion object {
        /**
         * These names are the stored format; renaming one drops the value stored under it.
         */
        val QUALITY_KEY = stringPreferencesKey("quality")
        val INTERVAL_KEY = longPreferencesKey("interval_millis")
        val MIN_DISTANCE_KEY = intPreferencesKey("min_update_distance_m")
        val BACKGROUND_RANGING_KEY = booleanPreferencesKey("background_ranging")
        val TRIP_AUTO_RESET_KEY = stringPreferencesKey("trip_auto_reset")
        val TRACK_RECORDING_KEY = booleanPreferencesKey("track_recording")
        val TRACK_RETENTION_KEY = stringPreferencesKey("track_retention")
    }
}
