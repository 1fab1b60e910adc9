/*
 * Forwards the location graph's vehicle-motion stream into a caller's collector, and each call
 * returns only once that stream completes or fails.
 */
package io.github.talrolix.femto.data.update

import android.content.Context
import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.location.VehicleMotion
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Re-emits the shared vehicle-motion stream from [LocationGraph].
 */
internal class VehicleMotionEmitter(
    private val app: Context,
) {
    /**
     * The graph is looked up anew on every invocation.
     */
    suspend operator fun invoke(collector: FlowCollector<VehicleMotion>) =
        collector.emitAll(LocationGraph.get(app).vehicleMotion())
}
