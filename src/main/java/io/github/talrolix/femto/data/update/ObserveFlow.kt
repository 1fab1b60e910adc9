package io.github.talrolix.femto.data.update

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Re-emits the flow that [select] picks from the repository.
 *
 * @param select Picks the flow to re-emit from the repository.
 * @param context Source of the repository.
 */
internal class ObserveFlow<T>(
    private val select: (UpdateRepository) -> Flow<T>,
    private val context: Context,
) {
    /**
     * The repository and flow are resolved on each collection, so a new subscription always reads
     * the current repository instance.
     */
    suspend operator fun invoke(collector: FlowCollector<T>) =
        collector.emitAll(select(UpdateRepository.get(context)))
}
