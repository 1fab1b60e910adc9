package io.github.talrolix.femto.data.calendar

import java.time.LocalTime

/**
 * A simplified calendar event.
 *
 * @property time start time, or `null` when none is set
 * @property endTime end time, or `null` when none is set
 * @property location display location, or `null` when the event has none
 * @property color color of the event; `0` when unknown
 */
data class EventItem(
    val time: LocalTime?,
    val title: String,
    val endTime: LocalTime? = null,
    val location: String? = null,
    val color: Int = 0,
)
