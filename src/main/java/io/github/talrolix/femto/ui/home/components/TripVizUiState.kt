package io.github.talrolix.femto.ui.home.components

/**
 * Trip-visualizer UI state: the trip list ([trips]) and the current [selection] (null until one is
 * picked).
 */
internal data class TripVizUiState(
    val loading: Boolean = true,
    val trips: List<TripListItem> = emptyList(),
    val selectedTripId: Long? = null,
    val selection: TripSelection? = null,
)
