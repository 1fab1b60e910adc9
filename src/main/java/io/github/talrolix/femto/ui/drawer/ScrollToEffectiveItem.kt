package io.github.talrolix.femto.ui.drawer

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import io.github.talrolix.femto.data.apps.DrawerLayout

/**
 * Scrolls the active list/grid to the materialized position of the data-source item at [index].
 *
 * [leadingOffset] is the count of leading items placed before the items block: the data index `i`
 * maps to materialized index `i + leadingOffset`.
 */
internal suspend fun scrollToEffectiveItem(
    layout: DrawerLayout,
    gridState: LazyGridState,
    index: Int,
    leadingOffset: Int,
    listState: LazyListState,
) {
    // Both branches add the same offset; for example, data index 3 with two leading items scrolls
    // to materialized item 5. Only the state matching the layout is touched.
    when (layout) {
        DrawerLayout.GRID -> gridState.animateScrollToItem(leadingOffset + index)
        DrawerLayout.LIST -> listState.animateScrollToItem(index + leadingOffset)
    }
}
