package io.github.talrolix.femto.ui.drawer

import androidx.compose.ui.unit.Dp

/**
 * The sizes one icon size preset gives the drawer.
 *
 * @property tileWidth the width of a grid cell.
 * @property gridIconSize the icon edge in GRID layout.
 * @property listIconSize the icon edge in LIST layout.
 */
internal data class DrawerDimensions(
    val tileWidth: Dp,
    val gridIconSize: Dp,
    val listIconSize: Dp,
)
