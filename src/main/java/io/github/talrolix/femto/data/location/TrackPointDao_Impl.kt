/*
 * Runs the track_points queries of TrackPointDao on a Room database. Each query method prepares
 * one SQLiteStatement inside performSuspending, binds its values, steps it and closes it in a
 * finally block, so a failing step still releases the statement. Reads run read-only outside a
 * transaction, while deletes and inserts run as writes inside one. Point rows are turned into
 * entities by readPoints, which finds columns by name, and inserts go through the one shared
 * insert adapter.
 */
package io.github.talrolix.femto.data.location

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/** Hand-written Room implementation of [TrackPointDao]; every query binds its values as parameters. */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
internal class TrackPointDao_Impl(
  private val __db: RoomDatabase,
) : TrackPointDao {
  /** Inserts a point; a repeated (trip_id, time_ms) is ignored, and id 0 lets SQLite assign one. */
  private val __insertAdapterOfTrackPointEntity: EntityInsertAdapter<TrackPointEntity> =
      object : EntityInsertAdapter<TrackPointEntity>() {
    // The placeholder order must match the indexes used in bind: 1 is id, 2 trip_id, and so on
    // through 9 for accuracy_m.
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `track_points` (`id`,`trip_id`,`time_ms`,`latitude`,`longitude`,`speed_mps`,`bearing_deg`,`altitude_m`,`accuracy_m`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    // Each nullable measurement is bound as SQL NULL rather than as a number, so a missing value
    // reads back as null in readPoints. Float fields are widened to Double because the statement
    // binds doubles, not floats.
    protected override fun bind(statement: SQLiteStatement, entity: TrackPointEntity) {
      // An id of 0 becomes NULL through the nullif in the statement, so a new entity built with id
      // 0 gets its id from SQLite.
      statement.bindLong(1, entity.id)
      statement.bindLong(2, entity.tripId)
      statement.bindLong(3, entity.timeMs)
      statement.bindDouble(4, entity.latitude)
      statement.bindDouble(5, entity.longitude)
      val _tmpSpeedMps: Float? = entity.speedMps
      if (_tmpSpeedMps == null) statement.bindNull(6) else statement.bindDouble(6, _tmpSpeedMps.toDouble())
      val _tmpBearingDeg: Float? = entity.bearingDeg
      if (_tmpBearingDeg == null) statement.bindNull(7) else statement.bindDouble(7, _tmpBearingDeg.toDouble())
      val _tmpAltitudeM: Double? = entity.altitudeM
      if (_tmpAltitudeM == null) statement.bindNull(8) else statement.bindDouble(8, _tmpAltitudeM)
      val _tmpAccuracyM: Float? = entity.accuracyM
      if (_tmpAccuracyM == null) statement.bindNull(9) else statement.bindDouble(9, _tmpAccuracyM.toDouble())
    }
  }

  /**
   * Pages by id rather than by offset. Passing the highest id of the previous page as afterId
   * gives up to limit further rows in ascending id order. For example, afterId 200 with limit 100
   * reads ids from 201 on. An empty list means no rows are left.
   */
  public override suspend fun pageAfter(afterId: Long, limit: Int): List<TrackPointEntity> {
    val _sql: String = "SELECT * FROM track_points WHERE id > ? ORDER BY id LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, afterId)
        _stmt.bindLong(2, limit.toLong())
        // readPoints steps the statement to its end, so it has to run before the finally block
        // closes the statement.
        readPoints(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LocationGraph records each point with the trip's start time as its trip id, so this returns
   * the points of the trip begun at that time, ordered by fix time. An unknown id gives an empty
   * list.
   */
  public override suspend fun pointsForTrip(tripId: Long): List<TrackPointEntity> {
    val _sql: String = "SELECT * FROM track_points WHERE trip_id = ? ORDER BY time_ms"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, tripId)
        readPoints(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives one row per trip: its first and last fix time and the bounding box of its coordinates,
   * ordered by start. The loop below reads the columns by position 0 to 6 in select order, so
   * reordering the select list means reordering the getters.
   */
  public override suspend fun tripSummaries(): List<TripSummaryRow> {
    val _sql: String = "SELECT trip_id AS tripId, MIN(time_ms) AS startMs, MAX(time_ms) AS endMs, " +
        "MIN(latitude) AS minLat, MAX(latitude) AS maxLat, " +
        "MIN(longitude) AS minLon, MAX(longitude) AS maxLon " +
        "FROM track_points GROUP BY trip_id ORDER BY startMs"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TripSummaryRow> = mutableListOf()
        while (_stmt.step()) {
          _result.add(
            TripSummaryRow(
              tripId = _stmt.getLong(0),
              startMs = _stmt.getLong(1),
              endMs = _stmt.getLong(2),
              minLat = _stmt.getDouble(3),
              maxLat = _stmt.getDouble(4),
              minLon = _stmt.getDouble(5),
              maxLon = _stmt.getDouble(6),
            ),
          )
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX over an empty table still yields one row holding NULL, which the isNull check turns into
   * null rather than 0.
   */
  public override suspend fun newestTimeMs(): Long? {
    val _sql: String = "SELECT MAX(time_ms) FROM track_points"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields a single row even on an empty table; the 0 fallback covers only a statement
   * that returns none.
   */
  public override suspend fun count(): Long {
    val _sql: String = "SELECT COUNT(*) FROM track_points"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strict, so a point whose time equals the cutoff is kept. For example, a
   * cutoff of 1000 deletes 999 and keeps 1000.
   */
  public override suspend fun deleteOlderThan(cutoffEpochMs: Long) {
    val _sql: String = "DELETE FROM track_points WHERE time_ms < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, cutoffEpochMs)
        // A DELETE returns no rows, so one step runs it to completion.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The whole list goes in as one write transaction through the shared adapter.
   */
  public override suspend fun insertAll(points: List<TrackPointEntity>) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfTrackPointEntity.insert(_connection, points)
    }
  }

  /**
   * Removes the points of every trip at once; the table itself stays.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM track_points"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /** Reads every row of a `SELECT *` on track_points. */
  private fun readPoints(_stmt: SQLiteStatement): List<TrackPointEntity> {
    // Each column index is looked up by name once per query instead of being assumed, so any
    // SELECT * works whatever the column order. A missing column throws before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "trip_id")
    val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "time_ms")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    val _columnIndexOfSpeedMps: Int = getColumnIndexOrThrow(_stmt, "speed_mps")
    val _columnIndexOfBearingDeg: Int = getColumnIndexOrThrow(_stmt, "bearing_deg")
    val _columnIndexOfAltitudeM: Int = getColumnIndexOrThrow(_stmt, "altitude_m")
    val _columnIndexOfAccuracyM: Int = getColumnIndexOrThrow(_stmt, "accuracy_m")
    val _result: MutableList<TrackPointEntity> = mutableListOf()
    // Each step moves to the next row and returns false after the last. Nullable columns are
    // checked with isNull first, since getDouble on NULL yields 0 and a missing speed would then
    // read as standing still.
    while (_stmt.step()) {
      _result.add(
        TrackPointEntity(
          id = _stmt.getLong(_columnIndexOfId),
          tripId = _stmt.getLong(_columnIndexOfTripId),
          timeMs = _stmt.getLong(_columnIndexOfTimeMs),
          latitude = _stmt.getDouble(_columnIndexOfLatitude),
          longitude = _stmt.getDouble(_columnIndexOfLongitude),
          speedMps = if (_stmt.isNull(_columnIndexOfSpeedMps)) null else _stmt.getDouble(_columnIndexOfSpeedMps).toFloat(),
          bearingDeg = if (_stmt.isNull(_columnIndexOfBearingDeg)) null else _stmt.getDouble(_columnIndexOfBearingDeg).toFloat(),
          altitudeM = if (_stmt.isNull(_columnIndexOfAltitudeM)) null else _stmt.getDouble(_columnIndexOfAltitudeM),
          accuracyM = if (_stmt.isNull(_columnIndexOfAccuracyM)) null else _stmt.getDouble(_columnIndexOfAccuracyM).toFloat(),
        ),
      )
    }
    // Rows keep the order set by the caller's ORDER BY; readPoints imposes none of its own.
    return _result
  }

  /** Room's list of the type converters this DAO needs: none. */
  public companion object {
    /**
     * Every column of the entity is a plain number, so Room needs no type converter here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
