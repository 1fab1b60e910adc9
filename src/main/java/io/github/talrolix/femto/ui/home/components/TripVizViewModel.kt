package io.github.talrolix.femto.ui.home.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.location.TrackLogDatabase
import io.github.talrolix.femto.data.location.TrackPointDao
import io.github.talrolix.femto.data.location.TripScenePalette
import io.github.talrolix.femto.data.location.tripGeometryOf
import io.github.talrolix.femto.data.location.tripStatsOf
import io.github.talrolix.femto.data.location.wireframe
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Creates the trip panel's view model from the application's track log database and location
 * graph.
 */
internal val tripVizViewModelFactory: ViewModelProvider.Factory =
    viewModelFactory {
        initializer {
            // Fails fast when the creation extras carry no Application.
            val app = checkNotNull(this[APPLICATION_KEY])
            // The lambda reads the trip state each time it is called, so every refresh sees the
            // trip recorded at that moment.
            TripVizViewModel(TrackLogDatabase.get(app).trackPointDao()) { LocationGraph.get(app).tripState.value.startedAtMs }
        }
    }

/**
 * The trip panel's state: the recorded trips of the track log ([dao]), newest first, the one
 * [currentTripId] names marked as being recorded, and the selected trip built for the scene.
 */
internal class TripVizViewModel(
    private val dao: TrackPointDao,
    private val currentTripId: () -> Long?,
) : ViewModel() {
    /**
     * Starts from the default state until the first Refresh; palette is kept outside it, so
     * setting the palette emits nothing.
     */
    private val state = MutableStateFlow(TripVizUiState())

    /** The panel's state. */
    val uiState: StateFlow<TripVizUiState> = state.asStateFlow()

    /** The palette the scene is drawn in, as the panel last set it. */
    var palette: TripScenePalette? = null
        private set

    /** Carries out [action]. */
    fun onAction(action: TripVizAction) {
        when (action) {
            // Each Refresh and Select runs in its own coroutine, so selections can finish out of
            // order; select guards against that.
            TripVizAction.Refresh -> viewModelScope.launch { refresh() }
            is TripVizAction.Select -> viewModelScope.launch { select(action.tripId) }
            is TripVizAction.SetPalette -> palette = action.palette
        }
    }

    /** Reloads the trips and selects the first (the newest). */
    private suspend fun refresh() {
        // Read once, so every row of this refresh is compared against the same trip id.
        val current = currentTripId()
        val trips =
            dao.tripSummaries().reversed().map { row ->
                TripListItem(
                    tripId = row.tripId,
                    startMs = row.startMs,
                    pointCount = dao.pointsForTrip(row.tripId).size,
                    isCurrent = row.tripId == current,
                )
            }
        // Loading ends even when there are no trips; an empty list selects nothing and keeps any
        // earlier selection.
        state.update { it.copy(loading = false, trips = trips) }
        // Selecting runs inside this refresh, after the list is published.
        trips.firstOrNull()?.let { select(it.tripId) }
    }

    /** Builds the selection of [tripId] from its fixes: scene vertices, stats and geometry. */
    private suspend fun select(tripId: Long) {
        // The id is published before the slow load, so the check at the end can drop a result for
        // a trip no longer picked.
        state.update { it.copy(selectedTripId = tripId) }
        val points = dao.pointsForTrip(tripId)
        val stats = tripStatsOf(points)
        val selection =
            if (stats == null) {
                null
            } else {
                val geometry = tripGeometryOf(points)
                TripSelection(tripId, geometry.wireframe(points), stats, geometry)
            }
        // A later pick wins over a slower earlier one.
        state.update { if (it.selectedTripId == tripId) it.copy(selection = selection) else it }
    }
}
