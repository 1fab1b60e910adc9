package io.github.talrolix.femto.ui.home.components

import io.github.talrolix.femto.data.location.TripGeometry
import io.github.talrolix.femto.data.location.TripStats

/** A selected trip: its vertices, derived stats, and 3D geometry — null in [TripVizUiState] until built. */
internal class TripSelection(
    val tripId: Long,
    val wireframe: FloatArray,
    val stats: TripStats,
    val geometry: TripGeometry,
)
