package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_TINT_KEY]. */
internal fun MutablePreferences.setGlassTintScale(value: Int) {
    set(DisplayPreferences.GLASS_TINT_KEY, value)
}
