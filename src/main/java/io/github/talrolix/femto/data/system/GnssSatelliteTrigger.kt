package io.github.talrolix.femto.data.system

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A one-shot trigger, so the callback flow is started once per collection.
 */
internal fun gnssSatelliteTrigger(): Flow<Unit> {
    // Emits once on collection; transformLatest on it runs the GnssStatus
    // callback flow, whose counts come from the callback invocations.
    return flow { emit(Unit) }
}
