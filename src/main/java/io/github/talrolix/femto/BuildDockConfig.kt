package io.github.talrolix.femto

import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.ui.home.components.DockConfig

/**
 * Bundles the ordered navigation and status ids, together with their hidden sets, into a
 * [DockConfig].
 */
internal suspend fun buildDockConfig(
    navIds: List<DockNavId>,
    navHidden: Set<DockNavId>,
    statusIds: List<DockStatusId>,
    statusHidden: Set<DockStatusId>,
): DockConfig =
    DockConfig(
        navIds,
        navHidden,
        statusIds,
        statusHidden,
    )
