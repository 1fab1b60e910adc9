package io.github.talrolix.femto.ui.home.components

/** Selects [trip] by passing its id to [onSelect]. */
internal class TripSelectAction(
    private val onSelect: (Long) -> Unit,
    private val trip: TripListItem,
) : () -> Unit {
    /**
     * Passes only the id, never the whole trip item.
     */
    override fun invoke() = onSelect(trip.tripId)
}
