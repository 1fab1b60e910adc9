/*
 * Draws the dashboard dock as a glass bar along one screen edge and turns taps and long presses on
 * it into HomeAction values for the caller's onAction. DashboardDock picks a row or a column from
 * the position and fills it with one NavButton per visible nav id and one StatusItem per visible
 * status id. Each item is wrapped in DockEditable, whose long-press menu sends the move, hide and
 * reset actions. Status glyphs come from the SystemStatus passed in, through the level-to-icon
 * helpers at the end. The only state kept here is each item's open-menu flag.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.BatteryCharging
import com.composables.icons.lucide.BatteryFull
import com.composables.icons.lucide.BatteryLow
import com.composables.icons.lucide.BatteryMedium
import com.composables.icons.lucide.BatteryWarning
import com.composables.icons.lucide.Battery
import com.composables.icons.lucide.Bluetooth
import com.composables.icons.lucide.BluetoothConnected
import com.composables.icons.lucide.BluetoothOff
import com.composables.icons.lucide.Globe
import com.composables.icons.lucide.LayoutGrid
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.Music
import com.composables.icons.lucide.Navigation
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.Settings
import com.composables.icons.lucide.Signal
import com.composables.icons.lucide.SignalHigh
import com.composables.icons.lucide.SignalLow
import com.composables.icons.lucide.SignalMedium
import com.composables.icons.lucide.SignalZero
import com.composables.icons.lucide.Wifi
import com.composables.icons.lucide.WifiHigh
import com.composables.icons.lucide.WifiLow
import com.composables.icons.lucide.WifiOff
import com.composables.icons.lucide.WifiZero
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.rememberHazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.display.DockWidth
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.data.system.SystemStatus
import io.github.talrolix.femto.ui.common.UpdateBadge
import io.github.talrolix.femto.ui.home.HomeAction
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.glanceCaption

/**
 * The dock at [position]: the nav buttons of [config] (with the update badge on Settings while
 * [updatesFlagged]) and its status items. A long press on an item opens its edit menu (move, hide,
 * reset). [width] EXTENDED labels the nav buttons.
 */
@Composable
internal fun DashboardDock(
    status: SystemStatus,
    onAction: (HomeAction) -> Unit,
    modifier: Modifier = Modifier,
    updatesFlagged: Boolean = false,
    position: DockPosition = DockPosition.BOTTOM,
    config: DockConfig = DockConfig(),
    width: DockWidth = DockWidth.COMPACT,
    hazeState: HazeState = rememberHazeState(),
    glassConfig: GlassConfig = GlassConfig(),
) {
    // The caller's modifier and the glass surface go on the outer container only, so one blurred,
    // tinted bar spans the nav cluster and the status items instead of each button getting its
    // own.
    val chrome = modifier.glassChrome(RectangleShape, hazeState, glassConfig)
    // Kept as lambdas so the same items drop into either the row or the column below; spacing
    // comes from whichever container calls them, and order follows config's visible lists.
    val nav: @Composable () -> Unit = {
        config.visibleNav.forEach { id ->
            NavButton(id, updatesFlagged, position, width, onAction)
        }
    }
    // Status items get no onClick, so DockEditable's empty default applies and a plain tap does
    // nothing; only the long-press menu acts on them.
    val statusItems: @Composable () -> Unit = {
        config.visibleStatus.forEach { id ->
            DockEditable(
                onMove = { onAction(HomeAction.MoveDockStatus(id, it)) },
                onHide = { onAction(HomeAction.HideDockStatus(id)) },
                onReset = { onAction(HomeAction.ResetDock) },
            ) { StatusItem(id, status) }
        }
    }
    // A horizontal bar fills the width with at least dockThickness of height; any other position
    // becomes a vertical bar that fills the height with the same minimum width.
    if (position.hostsHorizontalBar) {
        Row(
            modifier = chrome.fillMaxWidth().heightIn(min = FemtoDimens.dockThickness).padding(horizontal = FemtoDimens.dockButtonMargin),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The nav cluster is weighted to take the room the status items leave, capped at
            // dockNavClusterMaxWidth, and SpaceEvenly spreads the buttons across whatever width it
            // gets.
            Row(
                modifier = Modifier.weight(1f).widthIn(max = FemtoDimens.dockNavClusterMaxWidth),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) { nav() }
            // Unweighted, the status items are measured first at their own width with 12 dp
            // between them, and the nav cluster gets what remains.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { statusItems() }
        }
    } else {
        // The vertical form mirrors the row, except the nav column takes all remaining height with
        // no maximum.
        Column(
            modifier = chrome.fillMaxHeight().widthIn(min = FemtoDimens.dockThickness).padding(vertical = FemtoDimens.dockButtonMargin),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { nav() }
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) { statusItems() }
        }
    }
}

/** One nav button; Settings carries the update badge, mirrored on a left dock. */
@Composable
private fun NavButton(
    id: DockNavId,
    updatesFlagged: Boolean,
    position: DockPosition,
    width: DockWidth,
    onAction: (HomeAction) -> Unit,
) {
    // Used twice: as the visible caption on an EXTENDED dock and as the icon's description
    // otherwise.
    val label = stringResource(navLabel(id))
    DockEditable(
        onClick = { onAction(HomeAction.Nav(id)) },
        onMove = { onAction(HomeAction.MoveDockNav(id, it)) },
        onHide = { onAction(HomeAction.HideDockNav(id)) },
        onReset = { onAction(HomeAction.ResetDock) },
    ) {
        // The box keeps at least minTouchTarget each way so the 28 dp icon still gets a full touch
        // area, and gives the badge a corner to sit in.
        Box(Modifier.sizeIn(minWidth = FemtoDimens.minTouchTarget, minHeight = FemtoDimens.minTouchTarget), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // On EXTENDED the caption below already names the button, so the icon carries no
                // description and the label is not read twice.
                FemtoIcon(
                    navIcon(id),
                    contentDescription = if (width == DockWidth.EXTENDED) null else label,
                    modifier = Modifier.size(28.dp),
                )
                if (width == DockWidth.EXTENDED) {
                    Text(label, maxLines = 1, style = MaterialTheme.typography.glanceCaption())
                }
            }
            if (id == DockNavId.SETTINGS && updatesFlagged) {
                // The badge goes to the top-start corner on a LEFT dock and the top-end corner for
                // every other position.
                UpdateBadge(Modifier.align(if (position == DockPosition.LEFT) Alignment.TopStart else Alignment.TopEnd).padding(8.dp))
            }
        }
    }
}

/** A dock item that opens its edit menu on a long press; [onClick] is its plain tap, if any. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DockEditable(
    onMove: (Int) -> Unit,
    onHide: () -> Unit,
    onReset: () -> Unit,
    onClick: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // Each item remembers its own menu flag, so opening one item's menu leaves the others closed.
    var menuOpen by remember { mutableStateOf(false) }
    // combinedClickable gives the long press an accessibility label, so the edit menu can also be
    // reached through the long-click action.
    Box(
        Modifier.combinedClickable(
            onLongClickLabel = stringResource(R.string.dock_edit),
            onLongClick = { menuOpen = true },
            onClick = onClick,
        ),
    ) {
        content()
        // Placed in the same Box as the content, the menu opens anchored to the pressed item; a
        // tap outside only closes it.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // pick closes the menu before running the chosen action, so it is already shut when
            // the action moves or hides this item.
            val pick = { action: () -> Unit ->
                menuOpen = false
                action()
            }
            // Move up passes -1 and move down +1; the callers forward that step unchanged as the
            // direction of MoveDockNav or MoveDockStatus.
            DropdownMenuItem(text = { Text(stringResource(R.string.dock_move_up)) }, onClick = { pick { onMove(-1) } })
            DropdownMenuItem(text = { Text(stringResource(R.string.dock_move_down)) }, onClick = { pick { onMove(1) } })
            DropdownMenuItem(text = { Text(stringResource(R.string.dock_hide)) }, onClick = { pick(onHide) })
            DropdownMenuItem(text = { Text(stringResource(R.string.settings_reset_dock)) }, onClick = { pick(onReset) })
            // Done only closes the menu and sends nothing.
            DropdownMenuItem(text = { Text(stringResource(R.string.edit_done)) }, onClick = { menuOpen = false })
        }
    }
}

/** One status item: cellular, Wi-Fi and Bluetooth here, GPS and battery through their clusters. */
@Composable
private fun StatusItem(
    id: DockStatusId,
    status: SystemStatus,
) {
    when (id) {
        // While disconnected the level is ignored and SignalZero shows in the dim tint; when
        // connected, cellLevel picks the bars through signalIcon.
        DockStatusId.CELLULAR ->
            StatusIcon(
                if (status.cellConnected) signalIcon(status.cellLevel) else Lucide.SignalZero,
                stringResource(if (status.cellConnected) R.string.status_cellular_connected else R.string.status_cellular_disconnected),
                status.cellConnected,
            )
        DockStatusId.WIFI ->
            StatusIcon(
                if (status.wifiConnected) wifiIcon(status.wifiLevel) else Lucide.WifiOff,
                stringResource(if (status.wifiConnected) R.string.status_wifi_connected else R.string.status_wifi_disconnected),
                status.wifiConnected,
            )
        // The checks run off, then connected, then on, so a disabled adapter shows as off whatever
        // bluetoothConnected says; the glyph is drawn active whenever Bluetooth is enabled,
        // connected or not.
        DockStatusId.BLUETOOTH ->
            StatusIcon(
                when {
                    !status.bluetoothEnabled -> Lucide.BluetoothOff
                    status.bluetoothConnected -> Lucide.BluetoothConnected
                    else -> Lucide.Bluetooth
                },
                stringResource(
                    when {
                        !status.bluetoothEnabled -> R.string.status_bluetooth_off
                        status.bluetoothConnected -> R.string.status_bluetooth_connected
                        else -> R.string.status_bluetooth_on
                    },
                ),
                status.bluetoothEnabled,
            )
        // GPS and battery go to DockStatusClusterSingletons, each handed two status fields as a
        // pair: fix with satellite count, percent with charging flag.
        DockStatusId.GPS -> DockStatusClusterSingletons.gps(status.gpsFixed to status.gpsSatellites)
        DockStatusId.BATTERY -> DockStatusClusterSingletons.battery(status.batteryPercent to status.batteryCharging)
    }
}

/**
 * A 20 dp glyph, smaller than the 28 dp nav icons; inactive items use the outline colour so a
 * disconnected radio reads as greyed out.
 */
@Composable
private fun StatusIcon(
    icon: ImageVector,
    description: String,
    active: Boolean,
) {
    FemtoIcon(
        icon,
        contentDescription = description,
        modifier = Modifier.size(20.dp),
        tint = if (active) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.outline,
    )
}

/** Cellular bars for a 0–4 level; an unknown level shows full bars. */
private fun signalIcon(level: Int?): ImageVector =
    when (level) {
        null -> Lucide.Signal
        0 -> Lucide.SignalZero
        1 -> Lucide.SignalLow
        2 -> Lucide.SignalMedium
        // Level 4 and any value outside 0 to 4, such as 7 or -1, fall here and show full bars, the
        // same as null.
        3 -> Lucide.SignalHigh
        else -> Lucide.Signal
    }

/** Wi-Fi arcs for a 0–4 level; an unknown level shows full arcs. */
private fun wifiIcon(level: Int?): ImageVector =
    when (level) {
        null -> Lucide.Wifi
        0 -> Lucide.WifiZero
        1 -> Lucide.WifiLow
        // Wi-Fi has fewer steps than cellular: levels 2 and 3 share WifiHigh, while 4 and anything
        // out of range show full arcs.
        2, 3 -> Lucide.WifiHigh
        else -> Lucide.Wifi
    }

/** The battery glyph for a charge [level] in percent (null: unknown), or the charging glyph. */
internal fun batteryIconForLevel(
    level: Int?,
    charging: Boolean,
): ImageVector =
    when {
        // Charging is checked first, so it shows the charging glyph whatever the level; a null
        // level then shows the plain outline.
        charging -> Lucide.BatteryCharging
        level == null -> Lucide.Battery
        // Thresholds are inclusive lower bounds: 80 and up is full, 40 to 79 medium, 15 to 39 low,
        // and anything below 15, negatives included, warns; 15 is low but 14 warns.
        level >= 80 -> Lucide.BatteryFull
        level >= 40 -> Lucide.BatteryMedium
        level >= 15 -> Lucide.BatteryLow
        else -> Lucide.BatteryWarning
    }

/**
 * The when has no else, so a new DockNavId entry fails to compile here, and in navIcon, until it
 * is handled.
 */
private fun navLabel(id: DockNavId): Int =
    when (id) {
        DockNavId.PHONE -> R.string.nav_phone
        DockNavId.APPS -> R.string.nav_apps
        DockNavId.MUSIC -> R.string.nav_music
        DockNavId.NAVIGATION -> R.string.nav_navigation
        DockNavId.BROWSER -> R.string.nav_browser
        DockNavId.ASSISTANT -> R.string.nav_assistant
        DockNavId.SETTINGS -> R.string.nav_settings
    }

private fun navIcon(id: DockNavId): ImageVector =
    when (id) {
        DockNavId.PHONE -> Lucide.Phone
        DockNavId.APPS -> Lucide.LayoutGrid
        DockNavId.MUSIC -> Lucide.Music
        DockNavId.NAVIGATION -> Lucide.Navigation
        DockNavId.BROWSER -> Lucide.Globe
        DockNavId.ASSISTANT -> Lucide.Mic
        DockNavId.SETTINGS -> Lucide.Settings
    }
