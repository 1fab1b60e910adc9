package io.github.talrolix.femto.ui.home.components

import io.github.talrolix.femto.data.calendar.CalendarSnapshot
import io.github.talrolix.femto.data.calendar.DayCell
import io.github.talrolix.femto.data.calendar.EventItem
import java.time.LocalDate
import java.time.LocalTime

/** Sample calendar data for the calendar card's previews: two calendars, three days. */
internal val PreviewCalendarSnapshot: CalendarSnapshot =
    LocalDate.of(2026, 3, 9).let { today ->
        CalendarSnapshot(
            today = today,
            weekday = "Monday",
            monthLabel = "March",
            visibleDays =
                listOf(
                    DayCell(
                        date = today,
                        weekdayLetter = "M",
                        events =
                            listOf(
                                EventItem(time = null, title = "Team offsite", color = 0xFF4CAF50.toInt()),
                                EventItem(time = LocalTime.of(9, 30), title = "Dentist", endTime = LocalTime.of(10, 15), color = 0xFF2196F3.toInt()),
                            ),
                    ),
                    DayCell(date = today.plusDays(1), weekdayLetter = "T", events = emptyList()),
                    DayCell(
                        date = today.plusDays(2),
                        weekdayLetter = "W",
                        events = listOf(EventItem(time = LocalTime.of(18, 0), title = "Dinner with a name long enough to wrap", color = 0xFF4CAF50.toInt())),
                    ),
                ),
            hasCalendarAccess = true,
            multipleCalendarsVisible = true,
        )
    }
