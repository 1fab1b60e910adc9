package io.github.talrolix.femto.data.calendar

import java.time.LocalDate

/**
 * What the calendar card shows at one moment.
 *
 * @property today the local date the snapshot was taken on
 * @property weekday today's weekday name
 * @property monthLabel today's month name
 * @property visibleDays today and the following days, each with its events
 * @property hasCalendarAccess whether READ_CALENDAR is held
 * @property queryFailed whether reading the calendar provider failed
 * @property multipleCalendarsVisible whether more than one calendar is shown, so events carry
 *   their calendar's colour bar
 */
data class CalendarSnapshot(
    val today: LocalDate,
    val weekday: String,
    val monthLabel: String,
    val visibleDays: List<DayCell>,
    val hasCalendarAccess: Boolean,
    val queryFailed: Boolean = false,
    val multipleCalendarsVisible: Boolean = false,
)
