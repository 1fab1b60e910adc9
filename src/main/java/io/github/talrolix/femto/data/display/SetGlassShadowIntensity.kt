package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_SHADOW_INTENSITY_KEY]. */
internal fun MutablePreferences.setGlassShadowIntensity(value: Int) {
    set(DisplayPreferences.GLASS_SHADOW_INTENSITY_KEY, value)
}
