package io.github.talrolix.femto.ui.drawer.components

import android.content.ComponentName
import androidx.annotation.StringRes
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.AppEntry

/**
 * The long-press menu of one app: pin or unpin, hide or unhide, app info and uninstall. Each item
 * acts on [entry]'s component and closes the menu.
 */
@Composable
internal fun AppItemMenu(
    entry: AppEntry,
    isPinned: Boolean,
    isHidden: Boolean,
    expanded: Boolean,
    onDismiss: () -> Unit,
    onTogglePin: (ComponentName) -> Unit,
    onToggleHide: (ComponentName) -> Unit,
    onOpenAppInfo: (ComponentName) -> Unit,
    onRequestUninstall: (ComponentName) -> Unit,
) {
    // Every item runs its action, then onDismiss. The menu closes whether or not the action opened
    // anything.
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // The label follows the current state, but the toggle itself takes only the component.
        DrawerMenuItem(if (isPinned) R.string.drawer_unpin else R.string.drawer_pin) {
            onTogglePin(entry.componentName)
            onDismiss()
        }
        DrawerMenuItem(if (isHidden) R.string.drawer_unhide else R.string.drawer_hide) {
            onToggleHide(entry.componentName)
            onDismiss()
        }
        DrawerMenuItem(R.string.drawer_app_info) {
            onOpenAppInfo(entry.componentName)
            onDismiss()
        }
        DrawerMenuItem(R.string.drawer_uninstall) {
            onRequestUninstall(entry.componentName)
            onDismiss()
        }
    }
}

/**
 * Shared with the dock's menu. It closes nothing itself, so each caller hides its own menu.
 */
@Composable
internal fun DrawerMenuItem(@StringRes label: Int, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(stringResource(label)) }, onClick = onClick)
}
