package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.AppEntry

/**
 * Content-type function for the list's items: no content type, though the item at the index is
 * still looked up in [items].
 */
class ListItemContentTypeFn(
    private val items: List<AppEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup is kept for its bounds check: an out-of-range index throws here instead of
        // quietly returning null.
        items[index]
        return null
    }
}
