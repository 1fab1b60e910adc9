package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GOOGLE_MAPS_RENDERING_KEY]. */
internal fun MutablePreferences.setGoogleMapsRendering(value: GoogleMapsRendering) {
    set(DisplayPreferences.GOOGLE_MAPS_RENDERING_KEY, value.name)
}
