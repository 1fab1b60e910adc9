package io.github.talrolix.femto.data.calendar

import java.time.LocalDate

/**
 * One cell on the calendar grid.
 *
 * @property events events occurring on [date]
 */
data class DayCell(
    val date: LocalDate,
    val weekdayLetter: String,
    val events: List<EventItem>,
) {
    /**
     * True only when events is non-empty; an empty list means no event marker.
     */
    val hasEvent: Boolean get() = events.isNotEmpty()
}
