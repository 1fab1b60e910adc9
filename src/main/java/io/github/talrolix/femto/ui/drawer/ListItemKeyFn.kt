package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.AppEntry

/**
 * Builds a key function delegating to the index-aware [key], over the materialized [items].
 */
class ListItemKeyFn(
    private val key: (index: Int, item: AppEntry) -> Any,
    private val items: List<AppEntry>,
) : (Int) -> Any? {
    /**
     * The key receives both the index and the entry, so a key built from the index changes
     * whenever the entry moves.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
