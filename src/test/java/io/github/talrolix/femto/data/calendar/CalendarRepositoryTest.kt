/*
 * Tests the calendar path from provider to card. A fake content provider, registered under the
 * calendar authority, serves rows from in-memory lists. CalendarRepository turns those rows into a
 * CalendarSnapshot at a fixed noon tick, and CalendarCard renders the snapshot inside FemtoTheme.
 * The snapshot and the 24-hour flag are Compose state, so assigning them after setContent
 * recomposes the card without setting content again. Hidden calendar ids arrive as a flow, taken
 * either from CalendarPreferences or from a fixed empty set.
 */
package io.github.talrolix.femto.data.calendar

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Instances
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.clock.ClockTick
import io.github.talrolix.femto.ui.home.components.CalendarCard
import io.github.talrolix.femto.ui.home.components.GlassConfig
import io.github.talrolix.femto.ui.theme.FemtoTheme
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Calendar provider stand-in: answers the calendars and instances tables from its lists. */
class FakeCalendarProvider : ContentProvider() {
    /**
     * Each row maps column names to values. query returns only the projection's columns, in the
     * projection's order.
     */
    val calendars = mutableListOf<Map<String, Any?>>()
    val instances = mutableListOf<Map<String, Any?>>()
    /**
     * When set, every query throws IllegalStateException from check, standing for a provider
     * failure.
     */
    var failing = false

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        check(!failing) { "provider down" }
        // Only the first path segment is read: "calendars" gets the calendar rows, and any other
        // table gets the instances.
        val rows = if (uri.pathSegments.first() == "calendars") calendars else instances
        // A column a row lacks comes out as null. The projection must not be null here.
        return MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row[it] }) } }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CalendarRepositoryTest {
    @get:Rule val rule = createComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Registered under the calendar contract's authority, so CalendarContract URIs reach this
     * provider.
     */
    private val provider = Robolectric.setupContentProvider(FakeCalendarProvider::class.java, "com.android.calendar")
    /**
     * Taken once at test start; events and the clock tick are built relative to it.
     */
    private val today = LocalDate.now()
    private var snapshot by mutableStateOf<CalendarSnapshot?>(null)
    private var is24Hour by mutableStateOf(true)

    /**
     * Builds a fresh repository on each call and takes the first snapshot its flow emits for noon
     * today.
     */
    private fun snapshotOf(hidden: Flow<Set<Long>>) =
        runBlocking { CalendarRepository(context, flowOf(ClockTick(LocalTime.NOON, today)), hidden).snapshotFlow().first() }

    private fun show() =
        rule.setContent {
            FemtoTheme { CalendarCard(snapshot, is24Hour, onExpand = {}, glassConfig = GlassConfig(blurRadius = 0)) }
        }

    /**
     * A timed event is built in the system zone and lasts 1,800,000 ms, which is 30 minutes. An
     * all-day event starts at UTC midnight, lasts 86,400,000 ms (24 hours) and has ALL_DAY set to
     * 1.
     */
    private fun event(calendar: Long, title: String, day: LocalDate, at: LocalTime?): Map<String, Any?> {
        val zone = if (at == null) ZoneOffset.UTC else ZoneId.systemDefault()
        val begin = (if (at == null) day.atStartOfDay(zone) else day.atTime(at).atZone(zone)).toInstant().toEpochMilli()
        val end = if (at == null) begin + 86_400_000L else begin + 1_800_000L
        val allDay = if (at == null) 1 else 0
        return mapOf(Instances.CALENDAR_ID to calendar, Instances.TITLE to title, Instances.BEGIN to begin, Instances.END to end, Instances.ALL_DAY to allDay)
    }

    /**
     * A text can appear more than once on the card, so only the first match has to exist.
     */
    private fun present(text: String) = rule.onAllNodesWithText(text).onFirst().assertExists()

    @Test
    fun listsTheVisibleDaysAndLeavesHiddenCalendarsOut() {
        // Reads need READ_CALENDAR; the other test leaves it ungranted to reach the permission
        // hint.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR)
        provider.calendars += listOf(1L to "Work", 2L to "Home").map { (id, name) -> mapOf(Calendars._ID to id, Calendars.CALENDAR_DISPLAY_NAME to name) }
        provider.instances += event(1, "Standup", today, LocalTime.of(9, 30))
        provider.instances += event(2, "Holiday", today, null)
        provider.instances += event(2, "Dentist", today.plusDays(1), LocalTime.of(14, 0))
        val preferences = CalendarPreferences(context)
        // Clears any hidden calendars left in the preferences store.
        runBlocking { preferences.resetToDefaults() }

        snapshot = snapshotOf(preferences.hiddenCalendarIds)
        // Both calendars have visible events here, so the flag is true; once Home is hidden it
        // turns false.
        assertTrue(snapshot!!.multipleCalendarsVisible)
        show()
        // Today lists Standup at 09:30 and the all-day Holiday, and tomorrow lists Dentist at
        // 14:00.
        listOf("Standup", "09:30", "Holiday", context.getString(R.string.calendar_all_day), "Dentist", "14:00").forEach(::present)
        // At least one shown day has no events and shows the empty text.
        present(context.getString(R.string.calendar_no_events))
        // Switching the state to 12-hour recomposes the card, which then formats the time as 9:30
        // AM.
        is24Hour = false
        present("9:30 AM")

        // Hiding calendar 2 drops both Holiday and Dentist from the next snapshot.
        runBlocking { preferences.setCalendarHidden(2, true) }
        snapshot = snapshotOf(preferences.hiddenCalendarIds)
        assertFalse(snapshot!!.multipleCalendarsVisible)
        present("Standup")
        rule.onNodeWithText("Dentist").assertDoesNotExist()
        rule.onNodeWithText("Holiday").assertDoesNotExist()
    }

    @Test
    fun showsThePermissionAndFailureHints() {
        // Without READ_CALENDAR the card must show the permission hint.
        snapshot = snapshotOf(flowOf(emptySet()))
        show()
        rule.onNodeWithText(context.getString(R.string.calendar_permission_denied)).assertExists()

        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR)
        // With permission granted, the throwing provider must come through as the query-failed
        // hint rather than an exception.
        provider.failing = true
        snapshot = snapshotOf(flowOf(emptySet()))
        rule.onNodeWithText(context.getString(R.string.calendar_query_failed)).assertExists()
    }
}
