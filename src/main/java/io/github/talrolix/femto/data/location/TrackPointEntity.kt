package io.github.talrolix.femto.data.location

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One recorded fix of a trip; the sensor fields are null when the fix lacked them. */
@Entity(
    tableName = "track_points",
    indices = [Index(value = ["trip_id", "time_ms"], unique = true), Index(value = ["time_ms"])],
)
data class TrackPointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "trip_id") val tripId: Long,
    @ColumnInfo(name = "time_ms") val timeMs: Long,
    val latitude: Double,
    val longitude: Double,
    @ColumnInfo(name = "speed_mps") val speedMps: Float?,
    @ColumnInfo(name = "bearing_deg") val bearingDeg: Float?,
    @ColumnInfo(name = "altitude_m") val altitudeM: Double?,
    @ColumnInfo(name = "accuracy_m") val accuracyM: Float?,
)
