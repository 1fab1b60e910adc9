package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.DisplaySettings

/**
 * Applies the fullscreen mode from [settings].
 */
internal fun MainActivity.applyFullscreen(settings: DisplaySettings) {
    // Only the fullscreen field is used; other settings are ignored here.
    applyFullscreen(settings.fullscreen)
}
