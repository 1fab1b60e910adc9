/*
 * Saves the dock position into mutable DataStore preferences as one string entry.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.DOCK_POSITION_KEY

/** Persist the dock position. */
internal suspend fun setDockPosition(
  preferences: MutablePreferences,
  position: DockPosition,
) {
  // The stored text is the constant's declared identifier.
  preferences[DOCK_POSITION_KEY] = position.name
}
