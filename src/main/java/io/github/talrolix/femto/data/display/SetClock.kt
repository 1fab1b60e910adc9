/*
 * Saves the clock choice into mutable DataStore preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.CLOCK_KEY

/** Persist the clock setting. */
internal suspend fun setClock(
  preferences: MutablePreferences,
  setting: ClockSetting,
) {
  // Replaces any earlier value under this key with the constant's name.
  preferences[CLOCK_KEY] = setting.name
}
