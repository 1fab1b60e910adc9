package io.github.talrolix.femto.data.location

/** How hard the location providers work for a fix. */
enum class LocationQualitySetting { HIGH, BALANCED, LOW }

/** How long a trip may sit idle before the next fix starts a new one; OFF never resets. */
enum class TripAutoResetSetting(val spanMillis: Long) {
    /**
     * 0 is the value onFix treats as never resetting.
     */
    OFF(0L),
    /**
     * 30 × 60 × 1000 = 1_800_000 ms.
     */
    MINUTES_30(30L * 60 * 1000),
    HOURS_1(60L * 60 * 1000),
    HOURS_2(2L * 60 * 60 * 1000),
    HOURS_4(4L * 60 * 60 * 1000),
    HOURS_12(12L * 60 * 60 * 1000),
}

/** How many days of recorded track points are kept; null days keeps them all. */
enum class TrackRetentionSetting(val days: Int?) {
    DAYS_30(30),
    DAYS_90(90),
    DAYS_365(365),
    /**
     * Null days is what keeps every point.
     */
    UNLIMITED(null),
}

/** The location settings as one snapshot, decoded by [LocationPreferences]. */
data class LocationSettings(
    val quality: LocationQualitySetting = LocationQualitySetting.HIGH,
    val intervalMillis: Long = 1_000L,
    val minUpdateDistanceMeters: Int = 0,
    val backgroundRangingEnabled: Boolean = false,
    val tripAutoReset: TripAutoResetSetting = TripAutoResetSetting.OFF,
    val trackRecordingEnabled: Boolean = false,
    val trackRetention: TrackRetentionSetting = TrackRetentionSetting.DAYS_90,
) {
    /** Holds the settings an empty store decodes to. */
    companion object {
        /** The settings before anything is stored. */
        val default = LocationSettings()
    }
}
