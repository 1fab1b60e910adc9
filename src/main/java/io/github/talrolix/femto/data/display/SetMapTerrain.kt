/*
 * Stores the terrain flag under its Boolean key in mutable preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapTerrain(value: Boolean) {
    this[DisplayPreferences.MAP_TERRAIN_KEY] = value
}
