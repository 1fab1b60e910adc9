package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.FONT_LETTER_SPACING_KEY

/** Persist the letter spacing, in hundredths of an em. */
internal suspend fun setFontLetterSpacingCentiEm(
  preferences: MutablePreferences,
  centiEm: Int,
) {
  // Hundredths of an em: 5 means 0.05em. No range check, so negatives pass through.
  preferences[FONT_LETTER_SPACING_KEY] = centiEm
}
