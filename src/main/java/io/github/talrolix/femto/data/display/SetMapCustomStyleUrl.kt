/*
 * Stores the custom style URL string exactly as given, with no validation or trimming.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapCustomStyleUrl(value: String) {
    this[DisplayPreferences.MAP_CUSTOM_STYLE_URL_KEY] = value
}
