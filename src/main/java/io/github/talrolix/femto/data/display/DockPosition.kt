package io.github.talrolix.femto.data.display

/** Screen edge the dock attaches to. */
enum class DockPosition {
    /**
     * BOTTOM is listed first, so it is the lowest ordinal; reordering changes any value derived
     * from ordinal.
     */
    BOTTOM,
    TOP,
    LEFT,
    RIGHT,
    ;

    /** Whether this edge lays the dock out as a horizontal bar (top/bottom) vs a vertical rail (left/right). */
    val hostsHorizontalBar: Boolean get() = this == BOTTOM || this == TOP
}
