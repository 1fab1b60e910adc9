package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the stored [OrientationSetting]. */
internal fun setOrientationEdit(value: OrientationSetting): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.ORIENTATION_KEY] = value.name }
