/*
 * Checks that pruning the track log removes only points older than the retention span, using an
 * in-memory Room database that is closed at the end. Two points aged 40 and 10 days are inserted
 * for trip 1. UNLIMITED must keep both, and DAYS_30 must drop only the 40-day point.
 */
package io.github.talrolix.femto.data.location

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackLogRetentionTest {
    @Test
    fun retentionDeletesOnlyPointsOlderThanItKeeps() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val db = Room.inMemoryDatabaseBuilder(context, TrackLogDatabase::class.java).build()
        val dao = db.trackPointDao()
        val log = TrackLogRepository(context, dao)
        val day = 24L * 60 * 60 * 1000
        // Ages are measured back from the real current time, so the two points fall on either side
        // of 30 days on any run date.
        val now = System.currentTimeMillis()
        dao.insertAll(
            listOf(now - 40 * day, now - 10 * day).map {
                TrackPointEntity(tripId = 1, timeMs = it, latitude = 48.0, longitude = 11.0, speedMps = null, bearingDeg = null, altitudeM = null, accuracyM = null)
            },
        )
        // With no limit set, pruning must leave both points in place.
        log.prune(TrackRetentionSetting.UNLIMITED)
        assertEquals(2L, dao.count())
        log.prune(TrackRetentionSetting.DAYS_30)
        assertEquals(listOf(now - 10 * day), dao.pointsForTrip(1).map { it.timeMs })
        db.close()
    }
}
