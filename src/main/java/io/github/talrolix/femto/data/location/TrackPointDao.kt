package io.github.talrolix.femto.data.location

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Data access for recorded track points. */
@Dao
internal interface TrackPointDao {
    /**
     * Points with an id greater than the cursor, in id order.
     *
     * @param afterId Cursor — the last seen point's id.
     * @param limit Maximum points to return.
     */
    @Query("SELECT * FROM track_points WHERE id > :afterId ORDER BY id LIMIT :limit")
    suspend fun pageAfter(
        afterId: Long,
        limit: Int,
    ): List<TrackPointEntity>

    /**
     * Points of one trip in time order.
     *
     * @param tripId The trip to read.
     */
    @Query("SELECT * FROM track_points WHERE trip_id = :tripId ORDER BY time_ms")
    suspend fun pointsForTrip(tripId: Long): List<TrackPointEntity>

    /**
     * Per-trip bounding box and timing for every recorded trip. Trips with no points produce no
     * row; each row's box covers only stored points, so deleteOlderThan can shrink or remove a
     * trip's summary.
     */
    @Query(
        "SELECT trip_id AS tripId, MIN(time_ms) AS startMs, MAX(time_ms) AS endMs, " +
            "MIN(latitude) AS minLat, MAX(latitude) AS maxLat, " +
            "MIN(longitude) AS minLon, MAX(longitude) AS maxLon " +
            "FROM track_points GROUP BY trip_id ORDER BY startMs",
    )
    suspend fun tripSummaries(): List<TripSummaryRow>

    /**
     * Time of the most recent point, or null if none.
     */
    @Query("SELECT MAX(time_ms) FROM track_points")
    suspend fun newestTimeMs(): Long?

    /**
     * Total number of stored points.
     */
    @Query("SELECT COUNT(*) FROM track_points")
    suspend fun count(): Long

    /**
     * Deletes all points older than [cutoffEpochMs].
     *
     * @param cutoffEpochMs Points with time below this are removed.
     */
    @Query("DELETE FROM track_points WHERE time_ms < :cutoffEpochMs")
    suspend fun deleteOlderThan(cutoffEpochMs: Long)

    /**
     * Inserts points, ignoring duplicates (same trip + time).
     *
     * @param points The points to insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(points: List<TrackPointEntity>)

    /**
     * Deletes every recorded trip.
     */
    @Query("DELETE FROM track_points")
    suspend fun deleteAll()
}
