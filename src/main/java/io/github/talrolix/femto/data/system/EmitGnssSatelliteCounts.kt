/*
 * Re-emits every Int from the repository's gnssSatelliteCallbackFlow for the given manager into
 * this collector.
 */
package io.github.talrolix.femto.data.system

import android.location.LocationManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<Int>.emitGnssSatelliteCounts(
    repository: SystemStatusRepository,
    manager: LocationManager,
) {
    emitAll(repository.gnssSatelliteCallbackFlow(manager))
}
