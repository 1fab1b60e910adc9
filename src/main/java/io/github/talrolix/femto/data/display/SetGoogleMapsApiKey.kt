package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GOOGLE_MAPS_API_KEY_KEY]. */
internal fun MutablePreferences.setGoogleMapsApiKey(value: String) {
    set(DisplayPreferences.GOOGLE_MAPS_API_KEY_KEY, value)
}
