package io.github.talrolix.femto.ui.home.components

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import io.github.talrolix.femto.data.location.TrackLogDatabase
import io.github.talrolix.femto.data.location.TrackPointEntity
import io.github.talrolix.femto.data.location.tripStatsOf
import io.github.talrolix.femto.ui.locale.SpeedUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The trip panel over trips recorded in the track log, and the stats rules. */
@RunWith(RobolectricTestRunner::class)
class TripPanelTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The database is the app's real one, so each test first clears it with deleteAll and then
     * inserts only its own points.
     */
    private val dao get() = TrackLogDatabase.get(RuntimeEnvironment.getApplication()).trackPointDao()

    /** Trips start a day ago: older points would fall to the track log's retention. */
    private val dayAgo = System.currentTimeMillis() - 86_400_000L

    /**
     * The trip id doubles as the start time, so each point lands afterMs after it. Longitude is
     * fixed, so only latitude moves a trip.
     */
    private fun point(trip: Long, afterMs: Long, lat: Double, alt: Double? = null, speed: Float? = null) =
        TrackPointEntity(tripId = trip, timeMs = trip + afterMs, latitude = lat, longitude = 10.0, speedMps = speed, bearingDeg = null, altitudeM = alt, accuracyM = null)

    /** Shows the panel (its replay clock runs by hand) and waits until [text] shows. */
    private fun showPanelUntil(text: String) {
        // With auto-advance off, frames and the replay run only when the test moves the clock.
        rule.mainClock.autoAdvance = false
        rule.setContent { TripPanel(onClose = {}, speedUnit = SpeedUnit.KILOMETERS_PER_HOUR, settled = true) }
        waitFor(text)
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) {
            // Without this frame step, nothing recomposes while auto-advance is off, and the text
            // would never appear.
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
            // This trip starts 9,000,000 ms (2.5 h) after the first, so it is the newer one. Its
            // last fix has no speed, and its 50 m lies inside the 10–110 range.
            dao.insertAll(listOf(point(later, 0, 59.0, 10.0, 20f), point(later, 1_800_000, 59.0, 110.0, 25f), point(later, 3_600_000, 59.0, 50.0)))
        }
        showPanelUntil("3 points")
        // The newest trip is selected first.
        waitFor("1 h 0 min")
        rule.onNodeWithText("10–110").assertExists()
        // The top speed of 25 m/s × 3.6 gives 90 km/h.
        rule.onNodeWithText("90").assertExists()
        rule.onNodeWithText("2 points").performClick()
        waitFor("59 s")
        // The 0.01° of latitude is about 1.1 km.
        rule.onNodeWithText("1.1").assertExists()
        // The first trip has no altitude, so its altitude row is hidden.
        rule.onNodeWithText("Altitude").assertDoesNotExist()
    }

    @Test
    fun noTripsShowsTheEmptyMessage() {
        runBlocking { dao.deleteAll() }
        showPanelUntil("No recorded trips yet")
    }

    /** The replay takes 22 s, stops at the end, pauses, starts over and scrubs; then a picture of the drawn trip. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun replayRunsPausesReplaysAndScrubsOverTheDrawnTrip() {
        runBlocking {
            dao.deleteAll()
            // There are 21 fixes 1 s apart, so the trip lasts 20 s. Altitudes cycle 0, 20, …, 80
            // m.
            dao.insertAll((0..20).map { point(dayAgo, it * 1_000L, 59.0 + it * 0.001, it % 5 * 20.0) })
        }
        showPanelUntil("20 s")
        val bar = rule.onNodeWithContentDescription("Replay position")
        val button = { name: String -> rule.onNodeWithContentDescription(name) }
        fun play(ms: Long, expected: Float) {
            rule.mainClock.advanceTimeBy(ms)
            rule.waitForIdle()
            assertEquals(expected, bar.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current, 0.01f)
        }
        // At 11 s of the 22 s replay the bar is at 0.5. Another 12 s passes the end, and the bar
        // holds at 1.
        play(11_000, 0.5f)
        play(12_000, 1f)
        // Play at the end starts over.
        button("Play").performClick()
        // 2.2 s of 22 s gives 0.1.
        play(2_200, 0.1f)
        button("Pause").performClick()
        play(5_000, 0.1f)
        button("Replay").performClick()
        // Replay starts from zero, so 4.4 s gives 0.2.
        play(4_400, 0.2f)
        bar.performSemanticsAction(SemanticsActions.SetProgress) { it(0.75f) }
        // After scrubbing, 5 s passes with no movement and Play shows again, so scrubbing leaves
        // the replay paused.
        play(5_000, 0.75f)
        button("Play").assertExists()

        val view = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // The path is relative to the working directory of the test run.
        File("target/trip-panel.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The revealed track, in the default scheme's primary, shows in the scene above the controls.
        val scene = IntArray(view.width * (view.height / 2)).also { shot.getPixels(it, 0, view.width, 0, 0, view.width, view.height / 2) }
        // The count is checked against a floor of 20 pixels, not an exact figure, so small drawing
        // changes still pass.
        assertTrue(scene.count { it == 0xFF6750A4.toInt() } > 20)
    }

    @Test
    fun statsRules() {
        // An empty trip has no stats at all, and the result is null.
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
        // Two steps of 0.001° latitude are about 111 m each.
        assertEquals(222.8, mixed.distanceMeters, 1.0)
    }
}
