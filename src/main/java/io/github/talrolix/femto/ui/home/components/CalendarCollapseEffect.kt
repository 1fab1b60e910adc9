package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Collapses Calendar when it disappears. */
internal fun CalendarCollapseEffect(
  hasCalendar: Boolean,
  calendarExpanded: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
  if (!hasCalendar) calendarExpanded.value = false
}
