package io.github.talrolix.femto.ui.drawer

/**
 * Default content-type function for the grid's items: no content type.
 */
object GridItemsNullType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all grid items under a single shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
