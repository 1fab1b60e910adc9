/*
 * Stores the MapStyleSetting as its constant name, so renaming a constant changes the stored text.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapStyle(value: MapStyleSetting) {
    this[DisplayPreferences.MAP_STYLE_KEY] = value.name
}
