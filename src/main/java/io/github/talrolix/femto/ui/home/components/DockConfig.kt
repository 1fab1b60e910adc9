package io.github.talrolix.femto.ui.home.components

import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId

/** Dock customization: the order of the Dock items and which of them are hidden. */
data class DockConfig(
  val navOrder: List<DockNavId> = DockNavId.entries,
  val navHidden: Set<DockNavId> = emptySet(),
  val statusOrder: List<DockStatusId> = DockStatusId.entries,
  val statusHidden: Set<DockStatusId> = emptySet(),
) {
  /** Nav items to render, in order. */
  val visibleNav: List<DockNavId>
    get() = navOrder.filter { it !in navHidden }

  /** Status items to render, in order. */
  val visibleStatus: List<DockStatusId>
    get() = statusOrder.filter { it !in statusHidden }
}
