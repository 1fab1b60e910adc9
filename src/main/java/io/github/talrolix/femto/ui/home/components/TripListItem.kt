package io.github.talrolix.femto.ui.home.components

/** One recorded trip in the selector: its id, first fix time, fix count, and whether it is being recorded now. */
internal data class TripListItem(
    val tripId: Long,
    val startMs: Long,
    val pointCount: Int,
    val isCurrent: Boolean,
)
