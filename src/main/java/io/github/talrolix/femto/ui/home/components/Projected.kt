package io.github.talrolix.femto.ui.home.components

/** A point [Camera.project] placed on screen: pixel [x], [y] and its [depth] in front of the eye. */
internal class Projected {
    /**
     * Mutable fields let one instance receive every projection's result, so no object is allocated
     * per point.
     */
    var x: Float = 0f
    var y: Float = 0f
    var depth: Float = 0f
}
