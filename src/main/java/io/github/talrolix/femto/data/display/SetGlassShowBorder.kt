package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_SHOW_BORDER_KEY]. */
internal fun MutablePreferences.setGlassShowBorder(value: Boolean) {
    set(DisplayPreferences.GLASS_SHOW_BORDER_KEY, value)
}
