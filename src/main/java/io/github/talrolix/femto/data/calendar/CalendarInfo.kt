package io.github.talrolix.femto.data.calendar

/**
 * One calendar on the device, as listed in settings.
 *
 * @property id the calendar's row id in the calendar provider
 * @property color the calendar's colour; `0` when unknown
 */
data class CalendarInfo(
    val id: Long,
    val displayName: String,
    val accountName: String,
    val color: Int,
)

/**
 * The device's calendars for settings.
 *
 * @property hasAccess whether READ_CALENDAR is held; without it [calendars] is empty
 */
data class CalendarCatalogState(
    val calendars: List<CalendarInfo>,
    val hasAccess: Boolean,
)
