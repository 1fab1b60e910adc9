package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Minus
import com.composables.icons.lucide.Plus
import dev.chrisbanes.haze.rememberHazeState

/**
 * Each property is created once and reused, so these composable lambdas are not rebuilt on every
 * recomposition.
 */
object ComposableSingletonsMapControls {
  /**
   * Plus icon content, rendered with the default modifier and tint.
   */
  internal val plusIcon: @Composable () -> Unit = {
    ControlIcon(Lucide.Plus)
  }

  /**
   * Minus icon content, companion of [plusIcon].
   */
  internal val minusIcon: @Composable () -> Unit = {
    ControlIcon(Lucide.Minus)
  }

  /**
   * Preview content: a compass above a control column, each with its own haze state
   * and default glass settings.
   */
  internal val preview: @Composable () -> Unit = {
    Column {
      // The first lambda always returns the constant 35f, so the compass preview never changes.
      MapCompass(
        { 35f },
        {},
        rememberHazeState(),
        GlassConfig(),
      )
      Box(modifier = Modifier.height(12.dp))
      // Each call to rememberHazeState gives this column its own state, separate from the compass
      // above.
      MapControlColumn(followMode = true, compassVisible = false, onZoomIn = {}, onZoomOut = {}, onToggleFollow = {}, hazeState = rememberHazeState(), glassConfig = GlassConfig())
    }
  }
}
