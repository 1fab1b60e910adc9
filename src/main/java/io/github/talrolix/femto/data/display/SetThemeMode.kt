/*
 * Saves the theme mode into an open preferences edit as its name string.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setThemeMode(value: ThemeMode) {
    set(DisplayPreferences.THEME_KEY, value.name)
}
