package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.Composable

/**
 * Holds a single preview lambda; Fallback takes all of its defaults.
 */
object ComposableSingletonsMapPanel {
  /**
   * Preview content: the map fallback with its default arguments.
   */
  internal val fallbackPreview: @Composable () -> Unit = {
    Fallback()
  }
}
