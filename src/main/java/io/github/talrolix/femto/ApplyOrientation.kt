package io.github.talrolix.femto

import androidx.compose.runtime.State

import io.github.talrolix.femto.data.display.OrientationSetting

/**
 * Applies the current orientation setting, if one has been loaded.
 */
internal fun MainActivity.applyOrientation(orientation: State<OrientationSetting?>) {
    // A null value means nothing is loaded yet, and the call is skipped.
    orientation.value?.let { applyOrientation(it) }
}
