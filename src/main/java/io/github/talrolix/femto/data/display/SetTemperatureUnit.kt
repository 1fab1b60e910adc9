/*
 * Saves a temperature unit choice into an open preferences edit, keyed by its name.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setTemperatureUnit(value: TemperatureUnitSetting) {
    set(DisplayPreferences.TEMPERATURE_KEY, value.name)
}
