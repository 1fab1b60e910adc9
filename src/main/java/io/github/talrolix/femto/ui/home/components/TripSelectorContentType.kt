package io.github.talrolix.femto.ui.home.components

/** The `contentType` block for the trip row at [index]. */
private class TripSelectorContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key block; the type comes from the item, not from the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
