/*
 * Maps a stream of update settings to their auto-check flags, one Boolean per settings value, in
 * upstream order.
 */
package io.github.talrolix.femto.data.update

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The auto-check preference, projected from the settings stream. */
internal class AutoCheckFlow(
    private val upstream: Flow<UpdateSettings>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        val settingsCollector =
            object : FlowCollector<UpdateSettings> {
                override suspend fun emit(value: UpdateSettings) {
                    collector.emit(value.autoCheck)
                }
            }
        // Each call starts a fresh upstream collection and returns only when that collection
        // completes or throws.
        upstream.collect(settingsCollector)
    }
}
