/*
 * Stores the MapBackend constant's name as a String, so renaming a constant changes the stored
 * text.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapBackend(value: MapBackend) {
    this[DisplayPreferences.MAP_BACKEND_KEY] = value.name
}
