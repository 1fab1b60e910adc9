package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the stored [SpeedUnitSetting]. */
internal fun setSpeedUnitEdit(value: SpeedUnitSetting): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.SPEED_KEY] = value.name }
