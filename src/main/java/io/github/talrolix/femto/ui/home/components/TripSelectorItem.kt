/*
 * Renders one lazy-list trip row as a TripChip, flagged selected when its tripId equals
 * selectedTripId.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Composable for the trip row at [index]. */
private class TripSelectorItem(
    private val items: List<TripListItem>,
    private val selectedTripId: Long?,
    private val onSelect: (Long) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val selected = selectedTripId == item.tripId
        // Keyed on onSelect and item, so the action object is reused across recompositions until
        // either changes.
        val action = remember(onSelect, item) { TripSelectAction(onSelect, item) }
        TripChip(item, selected, action)
    }
}
