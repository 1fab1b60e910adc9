package io.github.talrolix.femto.ui.home.components

/** Day, weekday and month labels of a date head. */
internal data class CalendarHead(
    val day: Int,
    val weekday: String,
    val month: String,
)
