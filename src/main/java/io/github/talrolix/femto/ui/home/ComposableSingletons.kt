/*
 * Keeps one composable lambda in a singleton object, so every caller reuses the same lambda
 * instance to render the home screen with fixed inputs.
 */
package io.github.talrolix.femto.ui.home

import androidx.compose.runtime.Composable

import io.github.talrolix.femto.ui.home.components.GlassConfig
import io.github.talrolix.femto.ui.home.components.MapConfig
import io.github.talrolix.femto.ui.home.components.PanelVisibility
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.locale.TemperatureUnit

// Renders [HomeScreen] from its initial state with default configs and a no-op action handler.
internal object ComposableSingletons {
  /**
   * Both permission flags are passed as true and units are fixed to kilometres per hour and
   * Celsius, so these inputs never come from settings or the runtime permission state.
   */
  internal val homePreview: @Composable () -> Unit = {
      HomeScreen(
        uiState = HomeUiState.initial,
        autoShowPermission = true,
        preciseLocationGranted = true,
        speedUnit = SpeedUnit.KILOMETERS_PER_HOUR,
        temperatureUnit = TemperatureUnit.CELSIUS,
        mapConfig = MapConfig(),
        panelVisibility = PanelVisibility(),
        panelGlassConfig = GlassConfig(),
        actionHandler = {},
      )
    }
}
