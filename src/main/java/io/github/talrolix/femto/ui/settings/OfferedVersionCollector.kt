/*
 * Turns update states into version codes: a state with an offered manifest passes its versionCode
 * to the wrapped collector, and any other state is dropped.
 */
package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.update.UpdateState
import io.github.talrolix.femto.data.update.offeredManifestOrNull
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector] that extracts the offered `versionCode` before forwarding. */
internal class OfferedVersionCollector(private val collector: FlowCollector<Int>) : FlowCollector<UpdateState> {
    override suspend fun emit(value: UpdateState) {
        // A null manifest emits nothing rather than a placeholder, so downstream only ever sees
        // real version codes.
        offeredManifestOrNull(value)?.let { collector.emit(it.versionCode) }
    }
}
