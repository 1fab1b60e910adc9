/*
 * Stores the north-up flag under its Boolean key in mutable preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapNorthUp(value: Boolean) {
    this[DisplayPreferences.MAP_NORTH_UP_KEY] = value
}
