package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.DOCK_WIDTH_KEY

/** Persist the width of the app dock. */
internal suspend fun setDockWidth(
  preferences: MutablePreferences,
  width: DockWidth,
) {
  // Stored via the enum name; reordering constants is harmless, but renaming them breaks stored
  // data.
  preferences[DOCK_WIDTH_KEY] = width.name
}
