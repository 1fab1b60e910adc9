package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GOOGLE_MAPS_MAP_ID_KEY]. */
internal fun MutablePreferences.setGoogleMapsMapId(value: String) {
    set(DisplayPreferences.GOOGLE_MAPS_MAP_ID_KEY, value)
}
