/*
 * Records the chosen accent color in a mutable DataStore preferences snapshot.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.ACCENT_KEY

/** Persist the accent color. */
internal suspend fun setAccentColor(
  preferences: MutablePreferences,
  color: AccentColor,
) {
  // The constant's name string is stored, not its ordinal.
  preferences[ACCENT_KEY] = color.name
}
