package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.FlowCollector

/** Emits a null cellular signal level. */
internal suspend fun FlowCollector<Int?>.emitNoSignal() {
    // Null, not zero, so "no reading" differs from the weakest signal level.
    emit(null)
}
