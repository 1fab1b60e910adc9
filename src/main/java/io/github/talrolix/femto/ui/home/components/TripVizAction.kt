/*
 * Closed set of trip-visualizer actions: refresh, select a trip by id, or set the scene palette.
 */
package io.github.talrolix.femto.ui.home.components

import io.github.talrolix.femto.data.location.TripScenePalette

internal sealed interface TripVizAction {
    data object Refresh : TripVizAction

    data class Select(
        val tripId: Long,
    ) : TripVizAction

    data class SetPalette(
        val palette: TripScenePalette,
    ) : TripVizAction
}
