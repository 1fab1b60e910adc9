package io.github.talrolix.femto.ui.drawer.components

import android.content.ComponentName
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.data.apps.DrawerIconSize
import io.github.talrolix.femto.data.apps.DrawerLayout
import io.github.talrolix.femto.ui.drawer.DrawerAppItem
import io.github.talrolix.femto.ui.drawer.dimensions
import io.github.talrolix.femto.ui.theme.FemtoDimens

/**
 * The recently launched apps as one scrolling row of grid tiles under a "Recent" header; each tile
 * has the same long-press menu as in the list.
 */
@Composable
internal fun RecentAppsRow(
    recentApps: List<AppEntry>,
    iconSize: DrawerIconSize,
    pinnedSet: Set<String>,
    hidden: Set<String>,
    onLaunch: (ComponentName) -> Unit,
    onTogglePin: (ComponentName) -> Unit,
    onToggleHide: (ComponentName) -> Unit,
    onOpenAppInfo: (ComponentName) -> Unit,
    onRequestUninstall: (ComponentName) -> Unit,
    contentPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // Computed once per composition and shared by every tile in the row.
    val dimensions = iconSize.dimensions()
    Column(modifier = modifier.fillMaxWidth()) {
        // The header uses the same contentPadding as the row, so the two line up.
        DrawerSectionHeader(label = stringResource(R.string.drawer_recent_apps), contentPadding = contentPadding)
        LazyRow(
            contentPadding = PaddingValues(horizontal = contentPadding),
            horizontalArrangement = Arrangement.spacedBy(FemtoDimens.gridGutter),
        ) {
            // LazyRow keys must be unique, so recentApps must not list a component twice.
            items(recentApps, key = { it.componentName.flattenToString() }) { entry ->
                val component = entry.componentName.flattenToString()
                // Always GRID, whatever the drawer's layout, so recent apps stay tiles in one row.
                // The width is fixed to tileWidth because a LazyRow item has no cell to size it.
                DrawerAppItem(
                    entry = entry,
                    layout = DrawerLayout.GRID,
                    dimensions = dimensions,
                    isPinned = component in pinnedSet,
                    isHidden = component in hidden,
                    onLaunch = onLaunch,
                    onTogglePin = onTogglePin,
                    onToggleHide = onToggleHide,
                    onOpenAppInfo = onOpenAppInfo,
                    onRequestUninstall = onRequestUninstall,
                    modifier = Modifier.width(dimensions.tileWidth),
                )
            }
        }
    }
}
