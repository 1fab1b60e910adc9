package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.FULLSCREEN_KEY]. */
internal fun MutablePreferences.setFullscreen(value: FullscreenSetting) {
    set(DisplayPreferences.FULLSCREEN_KEY, value.name)
}
