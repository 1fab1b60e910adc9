package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the stored map tilt. */
internal fun setMapTiltEdit(value: Int): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MAP_TILT_KEY] = value }
