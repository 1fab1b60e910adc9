/*
 * Stores the light-mode MapColorScheme as its constant name, a String, not its ordinal.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapSchemeLight(value: MapColorScheme) {
    this[DisplayPreferences.MAP_SCHEME_LIGHT_KEY] = value.name
}
