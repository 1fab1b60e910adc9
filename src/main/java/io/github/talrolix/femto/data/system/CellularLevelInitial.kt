/*
 * Emits one Unit so a Unit trigger starts immediately, before any other event.
 */
package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Unit>.emitInitialCellularLevel() {
  emit(Unit)
}
