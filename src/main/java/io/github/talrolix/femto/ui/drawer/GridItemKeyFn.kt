package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.AppEntry

/**
 * Builds a key function delegating to the AppEntry-typed [key], over the materialized [items].
 */
class GridItemKeyFn(
    private val key: (AppEntry) -> Any,
    private val items: List<AppEntry>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items; an out-of-range index throws instead of yielding a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
