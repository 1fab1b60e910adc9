package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.location.VehicleMotion
import io.github.talrolix.femto.data.update.UpdateSettings
import io.github.talrolix.femto.data.update.UpdateState

/**
 * Assembles the Updates section state; the vehicle counts as moving only when [motion] is
 * [VehicleMotion.MOVING].
 */
fun buildUpdatesState(
    state: UpdateState,
    updatedTo: String?,
    settings: UpdateSettings,
    motion: VehicleMotion,
    installGrantDeclined: Boolean,
): UpdatesUiState = updatesUiState(
    state = state,
    settings = settings,
    updatedTo = updatedTo,
    installBlocked = motion == VehicleMotion.MOVING,
    installGrantDeclined = installGrantDeclined,
)
