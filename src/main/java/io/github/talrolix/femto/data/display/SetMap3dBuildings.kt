/*
 * Stores the 3D-buildings flag under its Boolean key in mutable DataStore preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMap3dBuildings(value: Boolean) {
    this[DisplayPreferences.MAP_3D_BUILDINGS_KEY] = value
}
