package io.github.talrolix.femto.data.clock

import java.time.LocalDate
import java.time.LocalTime

/**
 * A snapshot of the current local time emitted at each minute boundary.
 *
 * @property time wall-clock time truncated to the minute
 * @property date local calendar date at the moment of [time]
 */
data class ClockTick(
    val time: LocalTime,
    val date: LocalDate,
)
