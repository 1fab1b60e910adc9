/*
 * Saves the UI scale into an open preferences edit as its name string.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setUiScale(value: UiScale) {
    set(DisplayPreferences.UI_SCALE_KEY, value.name)
}
