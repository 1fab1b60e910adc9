package io.github.talrolix.femto.data.location

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The track log: recorded fixes in the track_points table (see TrackLogDatabase_Impl). */
@Database(entities = [TrackPointEntity::class], version = 1, exportSchema = false)
abstract class TrackLogDatabase : RoomDatabase() {
    /** The track points' data access. */
    internal abstract fun trackPointDao(): TrackPointDao

    /** Holds the one database of the running application. */
    companion object {
        @Volatile
        private var instance: TrackLogDatabase? = null

        @Volatile
        private var owner: Context? = null

        /** The application's track log database, opened on first use. */
        fun get(context: Context): TrackLogDatabase {
            val app = context.applicationContext
            return synchronized(this) {
                instance?.takeIf { owner === app }
                    ?: Room.databaseBuilder(app, TrackLogDatabase::class.java, "track_log.db").build()
                        .also {
                            instance = it
                            owner = app
                        }
            }
        }
    }
}
