/*
 * Stores the font weight step as a plain integer preference.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.FONT_WEIGHT_STEP_KEY

/** Persist the font weight step. */
internal suspend fun setFontWeightStep(
  preferences: MutablePreferences,
  step: Int,
) {
  // The step is written as given, with no clamping, unlike the map zoom adjustment.
  preferences[FONT_WEIGHT_STEP_KEY] = step
}
