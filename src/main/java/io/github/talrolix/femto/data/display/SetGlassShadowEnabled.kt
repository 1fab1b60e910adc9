package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_SHADOW_ENABLED_KEY]. */
internal fun MutablePreferences.setGlassShadowEnabled(value: Boolean) {
    set(DisplayPreferences.GLASS_SHADOW_ENABLED_KEY, value)
}
