package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the "show the Weather tile" toggle. */
internal fun setShowWeatherEdit(value: Boolean): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.SHOW_WEATHER_KEY] = value }
