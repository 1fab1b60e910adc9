package io.github.talrolix.femto.data.location

/**
 * The flyover scene's colours as ARGB ints: [background], the ground [grid], the revealed
 * [track], the whole route [trackFaded], and the [marker] at the replay's head.
 */
data class TripScenePalette(
    val background: Int,
    val grid: Int,
    val track: Int,
    val trackFaded: Int,
    val marker: Int,
)
