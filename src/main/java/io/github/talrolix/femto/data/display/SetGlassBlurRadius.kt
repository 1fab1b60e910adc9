package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.GLASS_BLUR_KEY]. */
internal fun MutablePreferences.setGlassBlurRadius(value: Int) {
    set(DisplayPreferences.GLASS_BLUR_KEY, value)
}
