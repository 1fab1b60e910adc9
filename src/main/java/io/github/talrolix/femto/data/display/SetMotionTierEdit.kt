package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Edit that overwrites the stored [MotionTier]. */
internal fun setMotionTierEdit(value: MotionTier): suspend (MutablePreferences) -> Unit =
    { preferences -> preferences[DisplayPreferences.MOTION_TIER_KEY] = value.name }
