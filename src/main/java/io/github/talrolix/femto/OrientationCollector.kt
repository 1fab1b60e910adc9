package io.github.talrolix.femto

import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.OrientationSetting

import kotlinx.coroutines.flow.FlowCollector

/** Maps each [DisplaySettings] snapshot to the orientation it carries, forwarding downstream. */
class OrientationCollector(
    private val downstream: FlowCollector<OrientationSetting>,
) : FlowCollector<DisplaySettings> {

    /**
     * Emits synchronously into the downstream collector, so backpressure and cancellation pass
     * straight through to the source.
     */
    override suspend fun emit(value: DisplaySettings) {
        downstream.emit(value.orientation)
    }
}
