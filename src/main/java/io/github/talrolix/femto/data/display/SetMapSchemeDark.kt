/*
 * Stores the dark-mode MapColorScheme as its constant name, a String, not its ordinal.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapSchemeDark(value: MapColorScheme) {
    this[DisplayPreferences.MAP_SCHEME_DARK_KEY] = value.name
}
