package io.github.talrolix.femto.data.update

import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects the auto-check preference out of the settings stream and forwards it to
 * the downstream collector.
 *
 * @property downstream The collector that receives the extracted auto-check flag.
 */
private class AutoCheckCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<UpdateSettings> {
    /**
     * One flag is forwarded per settings value, with no de-duplication, in the upstream order on
     * the caller's coroutine.
     */
    override suspend fun emit(value: UpdateSettings) = downstream.emit(value.autoCheck)
}
