package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the stored map zoom level. */
internal fun setMapZoomEdit(value: Int): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MAP_ZOOM_KEY] = value }
