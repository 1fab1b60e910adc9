package io.github.talrolix.femto.ui.home.components

/** The default content type lambda: every item maps to null. */
private object TripSelectorNullType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
