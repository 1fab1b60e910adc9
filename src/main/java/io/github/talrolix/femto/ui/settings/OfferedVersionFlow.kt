package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.update.UpdateState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The version code of the update currently offered by [upstream]. States without an offered
 * manifest emit nothing.
 */
internal class OfferedVersionFlow(private val upstream: Flow<UpdateState>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Cold flow: each collect starts a fresh collection of upstream, and every offered state
        // is passed on, repeated version codes included.
        upstream.collect(OfferedVersionCollector(collector))
    }
}
