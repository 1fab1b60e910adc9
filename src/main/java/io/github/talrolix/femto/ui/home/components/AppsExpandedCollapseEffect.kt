/*
 * Returns a suspend block that, when run with appsExpanded true, collapses the other slots; if
 * appsExpanded is false, nothing changes.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Collapses the other slots when apps expand. */
internal fun AppsExpandedCollapseEffect(
  appsExpanded: MutableState<Boolean>,
  nowPlayingExpanded: MutableState<Boolean>,
  calendarExpanded: MutableState<Boolean>,
  weatherExpanded: MutableState<Boolean>,
  tripExpanded: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
  if (appsExpanded.value) {
    // After these four writes, apps is the only one of the five states left true.
    nowPlayingExpanded.value = false
    calendarExpanded.value = false
    weatherExpanded.value = false
    tripExpanded.value = false
  }
}
