package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.DisplaySettings

/**
 * Applies the keep-screen-on flag from [settings].
 */
internal fun MainActivity.applyKeepScreenOn(settings: DisplaySettings) {
    // Only the keepScreenOn field is used from the snapshot.
    applyKeepScreenOn(settings.keepScreenOn)
}
