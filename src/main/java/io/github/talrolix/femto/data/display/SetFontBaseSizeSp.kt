package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.FONT_BASE_SIZE_KEY

/** Persist the base text size, in sp. */
internal suspend fun setFontBaseSizeSp(
  preferences: MutablePreferences,
  sizeSp: Int,
) {
  // Written as given with no clamping, unlike map zoom; callers must keep it in range.
  preferences[FONT_BASE_SIZE_KEY] = sizeSp
}
