package io.github.talrolix.femto.ui.settings

/** Assembles a full [SettingsUiState] from a store snapshot and the update status. */
fun buildUiState(
    state: SettingsUiState,
    trackExport: TrackExportState,
    locationNameLookupEnabled: Boolean,
    updates: UpdatesUiState,
): SettingsUiState = state.copy(
    trackExport = trackExport,
    updates = updates,
)
