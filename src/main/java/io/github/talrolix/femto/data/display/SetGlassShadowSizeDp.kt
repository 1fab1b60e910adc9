package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_SHADOW_SIZE_KEY]. */
internal fun MutablePreferences.setGlassShadowSizeDp(value: Int) {
    set(DisplayPreferences.GLASS_SHADOW_SIZE_KEY, value)
}
