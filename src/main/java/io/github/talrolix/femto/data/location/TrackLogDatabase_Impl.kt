/*
 * Room database implementation behind the `track_points` store of recorded location fixes. Room
 * asks it for an open delegate, which creates the table, its two indices and the identity row on a
 * fresh file. The delegate also checks on each open that the existing table still matches the
 * expected columns and indices, and starts invalidation tracking. The same single table name is
 * handed to the invalidation tracker and to `clearAllTables`, and one DAO instance is built lazily
 * over this database.
 */
package io.github.talrolix.femto.data.location

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class TrackLogDatabase_Impl : TrackLogDatabase() {
  /**
   * Built on the first `trackPointDao()` call and reused afterwards; Kotlin's default `lazy` is
   * synchronized, so concurrent first calls still get one instance.
   */
  private val _trackPointDao: Lazy<TrackPointDao> = lazy {
    TrackPointDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1; the first identity string is the same one `createAllTables` writes into
    // `room_master_table`, so the two must change together.
    return object : RoomOpenDelegate(1, "a9f31b40b5b915c97ec1e929fda5ff91", "406724f5084b9bcd41c8797568179c22") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `track_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trip_id` INTEGER NOT NULL, `time_ms` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `speed_mps` REAL, `bearing_deg` REAL, `altitude_m` REAL, `accuracy_m` REAL)")
        // This unique pair is what lets `insertAll`, with its IGNORE conflict strategy, silently
        // drop a second fix for the same trip and millisecond.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_track_points_trip_id_time_ms` ON `track_points` (`trip_id`, `time_ms`)")
        // Covers filters on `time_ms` alone, such as the retention delete and the newest-time
        // query.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_points_time_ms` ON `track_points` (`time_ms`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // A single fixed-id row: `INSERT OR REPLACE` overwrites it rather than adding another.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a9f31b40b5b915c97ec1e929fda5ff91')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the data table is dropped; `room_master_table` is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `track_points`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so observers of `track_points` learn of later writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Runs before any migration step.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTrackPoints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The third argument is not-null and the fourth is the primary-key position. `id` is 1 and
        // all other columns are 0, matching the `CREATE` statement above.
        _columnsTrackPoints.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("trip_id", TableInfo.Column("trip_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("time_ms", TableInfo.Column("time_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The four nullable columns correspond to the `Location` fields the repository stores as
        // null when the provider omits them.
        _columnsTrackPoints.put("speed_mps", TableInfo.Column("speed_mps", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("bearing_deg", TableInfo.Column("bearing_deg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("altitude_m", TableInfo.Column("altitude_m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackPoints.put("accuracy_m", TableInfo.Column("accuracy_m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrackPoints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrackPoints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTrackPoints.add(TableInfo.Index("index_track_points_trip_id_time_ms", true, listOf("trip_id", "time_ms"), listOf("ASC", "ASC")))
        _indicesTrackPoints.add(TableInfo.Index("index_track_points_time_ms", false, listOf("time_ms"), listOf("ASC")))
        val _infoTrackPoints: TableInfo = TableInfo("track_points", _columnsTrackPoints, _foreignKeysTrackPoints, _indicesTrackPoints)
        val _existingTrackPoints: TableInfo = read(connection, "track_points")
        // Any mismatch in columns, foreign keys or indices fails validation. The result carries
        // both descriptions so the differing table can be compared in the error.
        if (!_infoTrackPoints.equals(_existingTrackPoints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |track_points(io.github.talrolix.femto.data.location.TrackPointEntity).
              | Expected:
              |""".trimMargin() + _infoTrackPoints + """
              |
              | Found:
              |""".trimMargin() + _existingTrackPoints)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // No shadow or view tables, so only direct writes to `track_points` invalidate observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "track_points")
  }

  public override fun clearAllTables() {
    // `false` says the schema has no foreign keys, so clearing needs no foreign-key handling.
    super.performClear(false, "track_points")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Converter classes the DAO needs, keyed by the DAO interface.
    _typeConvertersMap.put(TrackPointDao::class, TrackPointDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs exist at version 1.
    return mutableSetOf()
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Returns an empty list, so any upgrade must come from manually supplied migrations.
    return mutableListOf()
  }

  /**
   * Returns the lazily created DAO, the same object on every call.
   */
  internal override fun trackPointDao(): TrackPointDao = _trackPointDao.value
}
