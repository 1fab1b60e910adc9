package io.github.talrolix.femto.ui.drawer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import io.github.talrolix.femto.data.apps.AppEntry

/**
 * Builds a span function delegating to the AppEntry-typed [span], over the materialized [items].
 */
class GridItemSpanFn(
    private val span: LazyGridItemSpanScope.(AppEntry) -> GridItemSpan,
    private val items: List<AppEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed through as the receiver of span, so span can read grid details such as
     * the line span for the entry at index.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
