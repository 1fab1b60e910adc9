/*
 * Returns a pointer input handler that runs tap detection and calls dismissOpenPanel on each tap,
 * ignoring the tap position.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Taps dismiss an open panel. */
internal fun DismissOpenPanelTapHandler(dismissOpenPanel: () -> Unit): PointerInputEventHandler =
  PointerInputEventHandler {
    detectTapGestures(onTap = { dismissOpenPanel() })
  }
