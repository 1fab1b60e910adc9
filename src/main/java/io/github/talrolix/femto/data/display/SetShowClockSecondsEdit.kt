package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show seconds in the Clock tile" toggle. */
internal fun setShowClockSecondsEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.SHOW_CLOCK_SECONDS_KEY] = value }
