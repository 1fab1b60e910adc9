package io.github.talrolix.femto.data.location

import android.location.Location

/** Log tag for this repository. */
private const val TAG: String = "TrackLogRepository"

/**
 * Maps a [Location] fix to a [TrackPointEntity], omitting fields the provider did not supply.
 *
 * @param tripId The owning trip id.
 */
private fun Location.toTrackPoint(tripId: Long): TrackPointEntity =
    TrackPointEntity(
        tripId = tripId,
        timeMs = time,
        latitude = latitude,
        longitude = longitude,
        speedMps = if (hasSpeed()) speed else null,
        bearingDeg = if (hasBearing()) bearing else null,
        altitudeM = if (hasAltitude()) altitude else null,
        accuracyM = if (hasAccuracy()) accuracy else null,
    )
