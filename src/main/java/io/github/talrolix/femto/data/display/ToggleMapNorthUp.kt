package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Flips the map north-up setting; an unset value counts as off. */
suspend fun MutablePreferences.toggleMapNorthUp() {
    // A missing key reads as false, so the first toggle on a fresh store writes true rather than
    // failing on null.
    this[DisplayPreferences.MAP_NORTH_UP_KEY] = !(this[DisplayPreferences.MAP_NORTH_UP_KEY] ?: false)
}
