package io.github.talrolix.femto.data.location

import kotlin.math.cos

/** Metres per degree of latitude, near enough for a trip's extent. */
private const val METERS_PER_DEGREE = 111_320.0

/** Scene height the trip's altitude range is drawn at, in scene units. */
private const val RELIEF_HEIGHT = 0.35

/**
 * How a trip's fixes map into the flyover scene: east and north metres from [centerLat],
 * [centerLon], divided by [metersPerUnit], fill -1..1 on the ground (x east, z south); the
 * altitude above [minAltitudeM], divided by [altitudeMetersPerUnit], is the height.
 */
data class TripGeometry(
    val centerLat: Double,
    val centerLon: Double,
    val metersPerUnit: Double,
    val minAltitudeM: Double,
    val altitudeMetersPerUnit: Double,
)

/** The geometry that frames [points] (not empty). */
internal fun tripGeometryOf(points: List<TrackPointEntity>): TripGeometry {
    val minLat = points.minOf { it.latitude }
    val maxLat = points.maxOf { it.latitude }
    val minLon = points.minOf { it.longitude }
    val maxLon = points.maxOf { it.longitude }
    val centerLat = (minLat + maxLat) / 2
    val halfNorth = (maxLat - minLat) / 2 * METERS_PER_DEGREE
    val halfEast = (maxLon - minLon) / 2 * METERS_PER_DEGREE * cos(Math.toRadians(centerLat))
    val altitudes = points.mapNotNull { it.altitudeM }
    val minAltitude = altitudes.minOrNull() ?: 0.0
    val altitudeRange = (altitudes.maxOrNull() ?: 0.0) - minAltitude
    return TripGeometry(
        centerLat = centerLat,
        centerLon = (minLon + maxLon) / 2,
        // A standstill trip still gets a one-metre scale, so nothing divides by zero.
        metersPerUnit = maxOf(halfNorth, halfEast, 1.0),
        minAltitudeM = minAltitude,
        altitudeMetersPerUnit = altitudeRange.coerceAtLeast(1.0) / RELIEF_HEIGHT,
    )
}

/** The scene vertices of [points]: x, y, z per fix, in order; a fix without altitude sits on the ground. */
internal fun TripGeometry.wireframe(points: List<TrackPointEntity>): FloatArray {
    val eastScale = METERS_PER_DEGREE * cos(Math.toRadians(centerLat))
    val out = FloatArray(points.size * 3)
    points.forEachIndexed { i, p ->
        out[i * 3] = ((p.longitude - centerLon) * eastScale / metersPerUnit).toFloat()
        out[i * 3 + 1] = (p.altitudeM?.let { (it - minAltitudeM) / altitudeMetersPerUnit } ?: 0.0).toFloat()
        out[i * 3 + 2] = (-(p.latitude - centerLat) * METERS_PER_DEGREE / metersPerUnit).toFloat()
    }
    return out
}
