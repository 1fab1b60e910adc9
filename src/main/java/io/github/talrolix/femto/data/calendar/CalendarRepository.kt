/*
 * Builds the calendar card's seven-day snapshot and the settings list of calendars from the system
 * calendar provider. snapshotFlow runs load on the IO dispatcher again for each tick or change of
 * the hidden set. load first fills a snapshot with day labels and empty days. When READ_CALENDAR
 * is held, it queries the instances for the whole range once, drops hidden calendars and hands
 * each day its sorted events through eventsOn. Provider failures set queryFailed on the snapshot
 * instead of ending the flow.
 */
package io.github.talrolix.femto.data.calendar

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import io.github.talrolix.femto.data.clock.ClockTick
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Number of days the card lists: today and the six after it. */
private const val VISIBLE_DAY_COUNT = 7

/**
 * queryInstances reads the cursor by index 0 to 6, so this order must stay in step with it.
 */
private val INSTANCE_PROJECTION =
    arrayOf(
        CalendarContract.Instances.CALENDAR_ID,
        CalendarContract.Instances.TITLE,
        CalendarContract.Instances.BEGIN,
        CalendarContract.Instances.END,
        CalendarContract.Instances.ALL_DAY,
        CalendarContract.Instances.EVENT_LOCATION,
        CalendarContract.Instances.DISPLAY_COLOR,
    )

/**
 * readCalendars reads these by index 0 to 3 in this order.
 */
private val CALENDAR_PROJECTION =
    arrayOf(
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
        CalendarContract.Calendars.ACCOUNT_NAME,
        CalendarContract.Calendars.CALENDAR_COLOR,
    )

/**
 * Reads the visible days' events from the calendar provider for the calendar card, again on
 * every [ticker] tick and whenever [hiddenCalendarIds] changes; hidden calendars are left out.
 */
class CalendarRepository(
    private val context: Context,
    private val ticker: Flow<ClockTick>,
    private val hiddenCalendarIds: Flow<Set<Long>>,
) {
    /** The card's snapshot, refreshed by the ticker and the hidden set. */
    fun snapshotFlow(): Flow<CalendarSnapshot> =
        combine(ticker, hiddenCalendarIds) { tick, hidden -> load(tick.date, hidden) }
            .flowOn(Dispatchers.IO)

    private fun load(
        today: LocalDate,
        hidden: Set<Long>,
    ): CalendarSnapshot {
        // The locale is read on each load, so a changed system language shows on the next tick.
        val locale = Locale.getDefault()
        // Offsets 0 to 6 from today; a Friday gives that Friday through the following Thursday.
        val days = (0 until VISIBLE_DAY_COUNT).map { today.plusDays(it.toLong()) }
        // The base snapshot holds labels and empty day cells: it is returned as is without
        // permission, and the copies below start from it.
        val snapshot =
            CalendarSnapshot(
                today = today,
                weekday = today.dayOfWeek.getDisplayName(TextStyle.FULL, locale),
                monthLabel = today.month.getDisplayName(TextStyle.FULL_STANDALONE, locale),
                visibleDays = days.map { DayCell(it, it.dayOfWeek.getDisplayName(TextStyle.NARROW, locale), emptyList()) },
                hasCalendarAccess = hasCalendarPermission(context),
            )
        if (!snapshot.hasCalendarAccess) return snapshot
        return try {
            // The range runs from the first day's local midnight to the midnight after the last
            // day. Hidden calendars are filtered once here, before the per-day split.
            val instances = queryInstances(days.first(), days.last().plusDays(1)).filter { it.calendarId !in hidden }
            // The count covers only calendars not hidden; with two calendars and one hidden it is
            // false. This second provider query can also throw into the catch below.
            snapshot.copy(
                visibleDays = snapshot.visibleDays.map { cell -> cell.copy(events = eventsOn(cell.date, instances)) },
                multipleCalendarsVisible = readCalendars(context).count { it.id !in hidden } > 1,
            )
        } catch (e: RuntimeException) {
            // A runtime failure of either query, including the error raised for a null cursor,
            // keeps the empty days and flags the failure.
            snapshot.copy(queryFailed = true)
        }
    }

    /** Instances overlapping [from] (inclusive) to [until] (exclusive), local days. */
    private fun queryInstances(
        from: LocalDate,
        until: LocalDate,
    ): List<Instance> {
        val zone = ZoneId.systemDefault()
        // The Instances URI takes its range as two appended epoch-millisecond path segments, begin
        // then end.
        val uri =
            CalendarContract.Instances.CONTENT_URI
                .buildUpon()
                .also { ContentUris.appendId(it, from.atStartOfDay(zone).toInstant().toEpochMilli()) }
                .also { ContentUris.appendId(it, until.atStartOfDay(zone).toInstant().toEpochMilli()) }
                .build()
        val cursor = context.contentResolver.query(uri, INSTANCE_PROJECTION, null, null, null) ?: error("no calendar provider")
        // use closes the cursor even when reading a row throws.
        return cursor.use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(
                        Instance(
                            calendarId = c.getLong(0),
                            title = c.getString(1).orEmpty(),
                            begin = c.getLong(2),
                            end = c.getLong(3),
                            allDay = c.getInt(4) != 0,
                            location = c.getString(5)?.takeIf { it.isNotBlank() },
                            color = c.getInt(6),
                        ),
                    )
                }
            }
        }
    }

    /** The instances on [date], all-day ones first, then by start time. */
    private fun eventsOn(
        date: LocalDate,
        instances: List<Instance>,
    ): List<EventItem> {
        // Timed events are matched and shown in the device zone. The sort key !allDay puts all-day
        // events first, since false sorts before true, then orders by begin.
        val localZone = ZoneId.systemDefault()
        return instances
            .filter { instance ->
                // All-day instances are stored between UTC midnights.
                val zone = if (instance.allDay) ZoneOffset.UTC else localZone
                val dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli()
                // An all-day event on the 5th is stored from the 5th to the 6th at 00:00 UTC, so
                // it matches the 5th; the 6th fails because end equals its dayStart. A zero-length
                // instance at a day's midnight fails end > dayStart but passes begin >= dayStart,
                // so it stays on the day it starts.
                val dayEnd = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
                // A zero-length instance still belongs to the day it starts on.
                instance.begin < dayEnd && (instance.end > dayStart || instance.begin >= dayStart)
            }.sortedWith(compareBy({ !it.allDay }, { it.begin }))
            .map { instance ->
                EventItem(
                    time = if (instance.allDay) null else Instant.ofEpochMilli(instance.begin).atZone(localZone).toLocalTime(),
                    title = instance.title,
                    endTime = if (instance.allDay) null else Instant.ofEpochMilli(instance.end).atZone(localZone).toLocalTime(),
                    location = instance.location,
                    color = instance.color,
                )
            }
    }

    /** One row of [CalendarContract.Instances]. */
    private data class Instance(
        val calendarId: Long,
        val title: String,
        val begin: Long,
        val end: Long,
        val allDay: Boolean,
        val location: String?,
        val color: Int,
    )
}

/**
 * The device's calendars for settings, read once per collection; empty without READ_CALENDAR or
 * when the provider cannot be read.
 */
fun calendarCatalogFlow(context: Context): Flow<CalendarCatalogState> =
    flow {
        val hasAccess = hasCalendarPermission(context)
        // Emits once per collection; a provider failure yields an empty list while hasAccess stays
        // true.
        val calendars = if (hasAccess) runCatching { readCalendars(context) }.getOrDefault(emptyList()) else emptyList()
        emit(CalendarCatalogState(calendars = calendars, hasAccess = hasAccess))
    }.flowOn(Dispatchers.IO)

/**
 * Checked on every load and catalog read, so a granted or revoked permission shows on the next
 * one.
 */
private fun hasCalendarPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

/** Every calendar of the calendar provider, by account and name. */
private fun readCalendars(context: Context): List<CalendarInfo> {
    val cursor =
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null)
            ?: error("no calendar provider")
    return cursor
        .use { c ->
            buildList {
                while (c.moveToNext()) {
                    // Null names become empty strings, which sort first under the
                    // account-then-name order.
                    add(CalendarInfo(id = c.getLong(0), displayName = c.getString(1).orEmpty(), accountName = c.getString(2).orEmpty(), color = c.getInt(3)))
                }
            }
        }.sortedWith(compareBy({ it.accountName }, { it.displayName }))
}
