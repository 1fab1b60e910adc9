/*
 * Writes the Boolean traffic flag into mutable DataStore preferences, replacing any earlier value.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setGoogleMapsTraffic(value: Boolean) {
    this[DisplayPreferences.GOOGLE_MAPS_TRAFFIC_KEY] = value
}
