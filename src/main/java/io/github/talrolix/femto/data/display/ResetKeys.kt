package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Remove each key in [keys] from [preferences], restoring just those settings to their defaults. */
internal suspend fun resetKeys(
  preferences: MutablePreferences,
  keys: Set<Preferences.Key<*>>,
) {
  // Keys absent from the store are skipped silently; an empty set leaves every setting unchanged.
  keys.forEach(preferences::minusAssign)
}
