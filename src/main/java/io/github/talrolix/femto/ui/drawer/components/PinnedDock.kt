package io.github.talrolix.femto.ui.drawer.components

import android.content.ComponentName
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.AppEntry
import io.github.talrolix.femto.data.apps.DrawerIconSize
import io.github.talrolix.femto.ui.drawer.dimensions
import io.github.talrolix.femto.ui.theme.FemtoDimens

/**
 * The pinned apps as a row of icons below the drawer body, in pin order. A tap launches the app; a
 * long press opens a menu to move it left or right (writing the new order through [onReorderPins])
 * or to remove the pin.
 */
@Composable
internal fun PinnedDock(
    apps: List<AppEntry>,
    iconSize: DrawerIconSize,
    onLaunch: (ComponentName) -> Unit,
    onTogglePin: (ComponentName) -> Unit,
    onReorderPins: (List<String>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dock uses the list icon edge in either layout, so its icons match list rows at the
    // chosen preset.
    val edge = iconSize.dimensions().listIconSize
    Surface(modifier = modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceContainer) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = FemtoDimens.screenPadding, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(FemtoDimens.gridGutter),
        ) {
            // Keyed by component, so each item's menu state follows its app when the order
            // changes, not its index.
            itemsIndexed(apps, key = { _, entry -> entry.componentName.flattenToString() }) { index, entry ->
                var menuVisible by remember { mutableStateOf(false) }
                Box {
                    // padding sits inside combinedClickable, which adds an 8.dp touch margin
                    // around the icon.
                    Icon(
                        painter = BitmapPainter(entry.icon.asImageBitmap()),
                        contentDescription = entry.label,
                        modifier = Modifier
                            .combinedClickable(
                                onClick = { onLaunch(entry.componentName) },
                                onLongClick = { menuVisible = true },
                            )
                            .padding(8.dp)
                            .size(edge),
                        tint = Color.Unspecified,
                    )
                    DropdownMenu(expanded = menuVisible, onDismissRequest = { menuVisible = false }) {
                        // Move left is offered only from index 1 on, so index - 1 stays in range.
                        if (index > 0) {
                            DrawerMenuItem(R.string.drawer_move_left) {
                                // The whole new order is written, not a single move.
                                onReorderPins(apps.swapped(index, index - 1))
                                menuVisible = false
                            }
                        }
                        // Move right is offered only before the last item, so index + 1 stays in
                        // range.
                        if (index < apps.lastIndex) {
                            DrawerMenuItem(R.string.drawer_move_right) {
                                onReorderPins(apps.swapped(index, index + 1))
                                menuVisible = false
                            }
                        }
                        // The entry is pinned, so toggling its pin removes it.
                        DrawerMenuItem(R.string.drawer_remove_pin) {
                            onTogglePin(entry.componentName)
                            menuVisible = false
                        }
                    }
                }
            }
        }
    }
}

/** The dock's pin keys with the items at [from] and [to] swapped. */
private fun List<AppEntry>.swapped(from: Int, to: Int): List<String> {
    // The written order holds only the apps present in this dock.
    val keys = map { it.componentName.flattenToString() }.toMutableList()
    // keys[to] is read first, then also() writes the old keys[from] into it. For example, [a, b,
    // c] swapped(1, 0) gives [b, a, c].
    keys[from] = keys[to].also { keys[to] = keys[from] }
    return keys
}
