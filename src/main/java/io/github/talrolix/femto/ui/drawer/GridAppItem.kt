/*
 * Renders one grid cell: the item at index is cast to AppEntry and passed to DrawerAppItem in GRID
 * layout, with each callback bound to that entry.
 */
package io.github.talrolix.femto.ui.drawer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.data.apps.DrawerLayout

/**
 * Content for a single app in the vertical grid.
 */
@Composable
internal fun LazyGridItemScope.GridAppItem(
    items: List<Any?>,
    index: Int,
    dimensions: DrawerDimensions,
    pinnedSet: Set<String>,
    hidden: Set<String>,
    onLaunch: (AppEntry) -> Unit,
    onTogglePin: (AppEntry) -> Unit,
    onToggleHide: (AppEntry) -> Unit,
    onOpenAppInfo: (AppEntry) -> Unit,
    onRequestUninstall: (AppEntry) -> Unit,
) {
    // Throws if index is out of range or if the item there is not an AppEntry.
    val entry = items[index] as AppEntry
    // The pin and hide flags test the flattened component name, so both sets must hold names in
    // that flattened string form.
    DrawerAppItem(
        entry = entry,
        layout = DrawerLayout.GRID,
        dimensions = dimensions,
        isPinned = entry.componentName.flattenToString() in pinnedSet,
        isHidden = entry.componentName.flattenToString() in hidden,
        onLaunch = { onLaunch(entry) },
        onTogglePin = { onTogglePin(entry) },
        onToggleHide = { onToggleHide(entry) },
        onOpenAppInfo = { onOpenAppInfo(entry) },
        onRequestUninstall = { onRequestUninstall(entry) },
    )
}
