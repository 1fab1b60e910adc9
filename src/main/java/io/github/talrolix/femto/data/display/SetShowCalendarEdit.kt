package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show the Calendar tile" toggle. */
internal fun setShowCalendarEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.SHOW_CALENDAR_KEY] = value }
