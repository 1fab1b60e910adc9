package io.github.talrolix.femto.data.location

/** One recorded trip's time span and bounding box, as TrackPointDao.tripSummaries selects it. */
data class TripSummaryRow(
    val tripId: Long,
    val startMs: Long,
    val endMs: Long,
    val minLat: Double,
    val maxLat: Double,
    val minLon: Double,
    val maxLon: Double,
)
