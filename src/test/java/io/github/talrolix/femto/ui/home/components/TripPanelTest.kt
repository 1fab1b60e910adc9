package io.github.talrolix.femto.ui.home.components

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.talrolix.femto.data.location.TrackLogDatabase
import io.github.talrolix.femto.data.location.TrackPointEntity
import io.github.talrolix.femto.data.location.tripStatsOf
import io.github.talrolix.femto.ui.locale.SpeedUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The trip panel over trips recorded in the track log, and the stats rules. */
@RunWith(RobolectricTestRunner::class)
class TripPanelTest {
    @get:Rule val rule = createComposeRule()

    private val dao get() = TrackLogDatabase.get(RuntimeEnvironment.getApplication()).trackPointDao()

    /** Trips start a day ago: older points would fall to the track log's retention. */
    private val dayAgo = System.currentTimeMillis() - 86_400_000L

    private fun point(trip: Long, afterMs: Long, lat: Double, alt: Double? = null, speed: Float? = null) =
        TrackPointEntity(tripId = trip, timeMs = trip + afterMs, latitude = lat, longitude = 10.0, speedMps = speed, bearingDeg = null, altitudeM = alt, accuracyM = null)

    /** Shows the panel (its replay clock runs by hand) and waits until [text] shows. */
    private fun showPanelUntil(text: String) {
        rule.mainClock.autoAdvance = false
        rule.setContent { TripPanel(onClose = {}, speedUnit = SpeedUnit.KILOMETERS_PER_HOUR, settled = true) }
        waitFor(text)
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) {
            rule.mainClock.advanceTimeByFrame()
            rule.waitForIdle()
            rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }

    @Test
    fun listsTheTripsAndShowsTheSelectedOnesStats() {
        runBlocking {
            dao.deleteAll()
            // 0.01° of latitude (about 1.1 km) in just under a minute.
            dao.insertAll(listOf(point(dayAgo, 0, 59.0), point(dayAgo, 59_999, 59.01)))
            // An hour on the spot, climbing 10 m to 110 m, 25 m/s at most.
            val later = dayAgo + 9_000_000
            dao.insertAll(listOf(point(later, 0, 59.0, 10.0, 20f), point(later, 1_800_000, 59.0, 110.0, 25f), point(later, 3_600_000, 59.0, 50.0)))
        }
        showPanelUntil("3 points")
        // The newest trip is selected first.
        waitFor("1 h 0 min")
        rule.onNodeWithText("10–110").assertExists()
        rule.onNodeWithText("90").assertExists()
        rule.onNodeWithText("2 points").performClick()
        waitFor("59 s")
        rule.onNodeWithText("1.1").assertExists()
        rule.onNodeWithText("Altitude").assertDoesNotExist()
    }

    @Test
    fun noTripsShowsTheEmptyMessage() {
        runBlocking { dao.deleteAll() }
        showPanelUntil("No recorded trips yet")
    }

    @Test
    fun statsRules() {
        assertNull(tripStatsOf(emptyList()))
        val flat = tripStatsOf(listOf(point(5, 0, 59.0), point(5, 10_000, 59.0)))!!
        assertFalse(flat.hasAltitude)
        assertEquals(0.0, flat.minAltitudeM, 0.0)
        assertEquals(0.0, flat.maxAltitudeM, 0.0)
        assertEquals(0f, flat.maxSpeedMps)
        assertEquals(10_000L, flat.endMs - flat.startMs)
        // Fixes without altitude or speed are left out of those figures, not counted as zero.
        val mixed = tripStatsOf(listOf(point(5, 0, 59.0, 40.0, 3f), point(5, 1_000, 59.001), point(5, 2_000, 59.002, 25.0)))!!
        assertEquals(25.0, mixed.minAltitudeM, 0.0)
        assertEquals(40.0, mixed.maxAltitudeM, 0.0)
        assertEquals(3f, mixed.maxSpeedMps)
        assertEquals(222.8, mixed.distanceMeters, 1.0)
    }
}
