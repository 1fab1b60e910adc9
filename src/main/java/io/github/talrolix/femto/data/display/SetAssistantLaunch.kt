/*
 * Writes the assistant launch choice into mutable DataStore preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences
import io.github.talrolix.femto.data.display.DisplayPreferences.Companion.ASSISTANT_LAUNCH_KEY

/** Persist the assistant launch setting. */
internal suspend fun setAssistantLaunch(
  preferences: MutablePreferences,
  setting: AssistantLaunchSetting,
) {
  // Storing the name rather than the ordinal keeps the saved value independent of constant order.
  preferences[ASSISTANT_LAUNCH_KEY] = setting.name
}
