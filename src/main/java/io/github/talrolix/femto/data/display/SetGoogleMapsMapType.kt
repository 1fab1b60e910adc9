package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GOOGLE_MAPS_MAP_TYPE_KEY]. */
internal fun MutablePreferences.setGoogleMapsMapType(value: GoogleMapType) {
    set(DisplayPreferences.GOOGLE_MAPS_MAP_TYPE_KEY, value.name)
}
