/*
 * Stores the tile host string exactly as given, with no validation or trimming.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapTileHost(value: String) {
    this[DisplayPreferences.MAP_TILE_HOST_KEY] = value
}
