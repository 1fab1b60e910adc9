package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Collapses Weather when it disappears. */
internal fun WeatherCollapseEffect(
  hasWeather: Boolean,
  weatherExpanded: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
  if (!hasWeather) weatherExpanded.value = false
}
