package io.github.talrolix.femto.ui.home.components

/** The `key` block for the trip row at [index]. */
private class TripSelectorItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items; the lazy list supplies indices within its count.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
