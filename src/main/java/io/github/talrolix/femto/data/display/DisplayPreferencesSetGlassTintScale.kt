package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_TINT_KEY]. */
private fun MutablePreferences.setGlassTintScale(value: Int) {
    set(DisplayPreferences.GLASS_TINT_KEY, value)
}
