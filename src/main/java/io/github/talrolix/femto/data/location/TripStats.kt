package io.github.talrolix.femto.data.location

import android.location.Location

/**
 * A recorded trip's figures: its first and last fix times, the distance along its fixes, the
 * highest recorded speed, and the altitude range (both 0 when [hasAltitude] is false, no fix
 * carrying one).
 */
data class TripStats(
    val startMs: Long,
    val endMs: Long,
    val distanceMeters: Double,
    val maxSpeedMps: Float,
    val hasAltitude: Boolean,
    val minAltitudeM: Double,
    val maxAltitudeM: Double,
)

/** The stats of one trip's [points], in time order; null for a trip with no points. */
internal fun tripStatsOf(points: List<TrackPointEntity>): TripStats? {
    if (points.isEmpty()) return null
    val altitudes = points.mapNotNull { it.altitudeM }
    return TripStats(
        startMs = points.first().timeMs,
        endMs = points.last().timeMs,
        distanceMeters = points.zipWithNext(::distanceMeters).sum(),
        maxSpeedMps = points.mapNotNull { it.speedMps }.maxOrNull() ?: 0f,
        hasAltitude = altitudes.isNotEmpty(),
        minAltitudeM = altitudes.minOrNull() ?: 0.0,
        maxAltitudeM = altitudes.maxOrNull() ?: 0.0,
    )
}

/** Distance in metres between two fixes, as the trip state measures it. */
private fun distanceMeters(
    a: TrackPointEntity,
    b: TrackPointEntity,
): Double {
    val result = FloatArray(1)
    Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result)
    return result[0].toDouble()
}
