package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.AppEntry

/**
 * Builds a content-type function delegating to the AppEntry-typed [contentType], over the
 * materialized [items].
 */
class GridItemContentTypeFn(
    private val contentType: (AppEntry) -> Any?,
    private val items: List<AppEntry>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; the returned value may be null, meaning no content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
