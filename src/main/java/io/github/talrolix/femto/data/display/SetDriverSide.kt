/*
 * Records the driver-side choice in mutable DataStore preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.DRIVER_SIDE_KEY

/** Persist the driver side. */
internal suspend fun setDriverSide(
  preferences: MutablePreferences,
  side: DriverSide,
) {
  // Only the in-memory snapshot changes here, and writing it to storage is left to the caller.
  preferences[DRIVER_SIDE_KEY] = side.name
}
