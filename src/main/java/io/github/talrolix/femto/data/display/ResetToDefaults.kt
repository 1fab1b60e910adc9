package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Clear every persisted display setting, restoring all of them to their defaults. */
internal suspend fun resetToDefaults(preferences: MutablePreferences) {
  // Also drops map zoom, so the next adjustment starts from 16 again.
  preferences.clear()
}
