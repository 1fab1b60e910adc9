package io.github.talrolix.femto.ui.settings

/**
 * The view model starts at Idle and combines this state into uiState alongside the stores.
 */
sealed interface TrackExportState {
    /** No export has run (or the history was cleared since). */
    data object Idle : TrackExportState

    /** The export is writing the file. */
    data object Running : TrackExportState

    /** The export wrote [count] points. */
    data class Done(val count: Int) : TrackExportState

    /** The export could not write the file. */
    data object Failed : TrackExportState
}
