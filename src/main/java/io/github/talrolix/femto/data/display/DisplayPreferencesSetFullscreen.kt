package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

/** Writes [value] to [DisplayPreferences.FULLSCREEN_KEY]. */
private fun MutablePreferences.setFullscreen(value: FullscreenSetting) {
    set(DisplayPreferences.FULLSCREEN_KEY, value.name)
}
