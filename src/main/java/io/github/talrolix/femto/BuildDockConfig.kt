package io.github.talrolix.femto

import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.ui.home.components.DockConfig

/**
 * Bundles the ordered navigation and status ids, together with their selected sets, into a
 * [DockConfig].
 */
internal suspend fun buildDockConfig(
    navIds: List<DockNavId>,
    navSelected: Set<DockNavId>,
    statusIds: List<DockStatusId>,
    statusSelected: Set<DockStatusId>,
): DockConfig =
    DockConfig(
        navIds,
        navSelected,
        statusIds,
        statusSelected,
    )
