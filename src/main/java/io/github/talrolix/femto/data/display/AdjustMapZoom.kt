package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.MAP_ZOOM_KEY

/** Step the map zoom by [delta], clamped to the supported range. */
internal suspend fun adjustMapZoom(
  preferences: MutablePreferences,
  delta: Int,
) {
  // Unset zoom counts as 16; the result stays within 12..19.
  preferences[MAP_ZOOM_KEY] =
    ((preferences[MAP_ZOOM_KEY] ?: DEFAULT_MAP_ZOOM) + delta).coerceIn(
      MIN_MAP_ZOOM,
      MAX_MAP_ZOOM,
    )
}
