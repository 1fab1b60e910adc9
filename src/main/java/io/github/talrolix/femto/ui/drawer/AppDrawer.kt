/*
 * Composes the app drawer: a top bar with search and display options above AppDrawerContent. Its
 * settings, pins and hidden set come from separate flows of AppDrawerViewModel, while the search
 * query lives only in this composable. User intents pass through one onAction handler, which
 * starts activities through startSafely. Only a launch that actually starts is recorded and closes
 * the drawer. Pins, hidden apps and launch records are all keyed by the component's flattened
 * string, and the app list reloads on every resume.
 */
package io.github.talrolix.femto.ui.drawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.SlidersHorizontal
import com.composables.icons.lucide.X
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.DrawerIconSize
import io.github.talrolix.femto.data.apps.DrawerLayout
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * The home screen's apps slot: a search field and the display options above [AppDrawerContent],
 * fed by its own [AppDrawerViewModel]. It turns [AppDrawerAction]s into app launches and the
 * system's app-info and uninstall screens; a launch also closes the drawer through [onClose].
 */
@Composable
internal fun AppDrawer(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val viewModel: AppDrawerViewModel = viewModel(factory = AppDrawerViewModel.Factory)
    // Each flow is collected only while the lifecycle is at least STARTED, so no collection runs
    // in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val layout by viewModel.layout.collectAsStateWithLifecycle()
    val iconSize by viewModel.iconSize.collectAsStateWithLifecycle()
    val pinned by viewModel.pinned.collectAsStateWithLifecycle()
    val hidden by viewModel.hidden.collectAsStateWithLifecycle()
    val showHidden by viewModel.showHidden.collectAsStateWithLifecycle()
    // Held here rather than in the view model, and saveable, so the typed query survives rotation
    // but not leaving the drawer.
    var query by rememberSaveable { mutableStateOf("") }

    // Reloads on every resume, so apps installed or uninstalled meanwhile show up.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }

    // An activity that cannot be found leaves the drawer open and records no launch. The results
    // of opening app info and uninstall are ignored.
    val onAction: (AppDrawerAction) -> Unit = { action ->
        when (action) {
            is AppDrawerAction.Launch -> {
                // An explicit launcher intent for the chosen component. RESET_TASK_IF_NEEDED
                // brings an app that is already running back the way a launcher icon would.
                val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(action.componentName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                if (context.startSafely(intent)) {
                    // The flattened string is the same key used for pins and hidden apps below, so
                    // all per-app records refer to one identity.
                    viewModel.recordLaunch(action.componentName.flattenToString())
                    onClose()
                }
            }
            is AppDrawerAction.OpenAppInfo -> context.startSafely(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(action.componentName.packageName)),
            )
            is AppDrawerAction.RequestUninstall -> context.startSafely(
                Intent(Intent.ACTION_DELETE, packageUri(action.componentName.packageName)),
            )
            // The same reload that runs on resume, used here for the content's retry button.
            AppDrawerAction.Refresh -> viewModel.refresh()
        }
    }

    // The top bar keeps its natural height, and the content takes the rest through weight(1f).
    Column(modifier = modifier.fillMaxSize()) {
        DrawerTopBar(
            query = query,
            onQueryChange = { query = it },
            layout = layout,
            iconSize = iconSize,
            showHidden = showHidden,
            onLayoutChange = viewModel::setLayout,
            onIconSizeChange = viewModel::setIconSize,
            onShowHiddenChange = viewModel::setShowHidden,
        )
        AppDrawerContent(
            uiState = uiState,
            layout = layout,
            iconSize = iconSize,
            pinned = pinned,
            hidden = hidden,
            showHidden = showHidden,
            query = query,
            onLaunch = { onAction(AppDrawerAction.Launch(it)) },
            onTogglePin = { viewModel.togglePin(it.flattenToString()) },
            onToggleHide = { viewModel.toggleHidden(it.flattenToString()) },
            onOpenAppInfo = { onAction(AppDrawerAction.OpenAppInfo(it)) },
            onRequestUninstall = { onAction(AppDrawerAction.RequestUninstall(it)) },
            onReorderPins = viewModel::setPinnedOrder,
            onRetry = { onAction(AppDrawerAction.Refresh) },
            modifier = Modifier.weight(1f),
        )
    }
}

/** The search field (with a clear button while it holds text) and the display options menu. */
@Composable
private fun DrawerTopBar(
    query: String,
    onQueryChange: (String) -> Unit,
    layout: DrawerLayout,
    iconSize: DrawerIconSize,
    showHidden: Boolean,
    onLayoutChange: (DrawerLayout) -> Unit,
    onIconSizeChange: (DrawerIconSize) -> Unit,
    onShowHiddenChange: (Boolean) -> Unit,
) {
    // Plain remember, so the menu closes on rotation.
    var optionsOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FemtoDimens.screenPadding, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.drawer_search_hint)) },
            leadingIcon = {
                FemtoIcon(
                    imageVector = Lucide.Search,
                    contentDescription = stringResource(R.string.drawer_search),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // Clearing the query also removes this button, since it only shows while the
                    // text is non-empty.
                    IconButton(onClick = { onQueryChange("") }) {
                        FemtoIcon(
                            imageVector = Lucide.X,
                            contentDescription = stringResource(R.string.drawer_search_close),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            },
            singleLine = true,
        )
        Box {
            IconButton(onClick = { optionsOpen = true }) {
                FemtoIcon(
                    imageVector = Lucide.SlidersHorizontal,
                    contentDescription = stringResource(R.string.drawer_display_options),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
            // No option closes the menu, so several settings can be changed in one visit until it
            // is dismissed.
            DropdownMenu(expanded = optionsOpen, onDismissRequest = { optionsOpen = false }) {
                OptionItem(R.string.drawer_layout_grid, layout == DrawerLayout.GRID) { onLayoutChange(DrawerLayout.GRID) }
                OptionItem(R.string.drawer_layout_list, layout == DrawerLayout.LIST) { onLayoutChange(DrawerLayout.LIST) }
                HorizontalDivider()
                OptionItem(R.string.drawer_icon_size_small, iconSize == DrawerIconSize.SMALL) { onIconSizeChange(DrawerIconSize.SMALL) }
                OptionItem(R.string.drawer_icon_size_medium, iconSize == DrawerIconSize.MEDIUM) { onIconSizeChange(DrawerIconSize.MEDIUM) }
                OptionItem(R.string.drawer_icon_size_large, iconSize == DrawerIconSize.LARGE) { onIconSizeChange(DrawerIconSize.LARGE) }
                HorizontalDivider()
                // The checkbox has no handler of its own, so a tap anywhere on the item toggles
                // the setting.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.drawer_show_hidden)) },
                    onClick = { onShowHiddenChange(!showHidden) },
                    trailingIcon = { Checkbox(checked = showHidden, onCheckedChange = null) },
                )
            }
        }
    }
}

/** A choice in the options menu, checked when [selected]. */
@Composable
private fun OptionItem(@StringRes label: Int, selected: Boolean, onClick: () -> Unit) {
    // The check mark has no content description, so screen readers only hear the label.
    DropdownMenuItem(
        text = { Text(stringResource(label)) },
        onClick = onClick,
        trailingIcon = {
            if (selected) {
                FemtoIcon(
                    imageVector = Lucide.Check,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        },
    )
}

/** The `package:` URI the app-info and uninstall screens take. */
private fun packageUri(packageName: String): Uri = Uri.fromParts("package", packageName, null)

/** Starts [intent]; false when no activity handles it. */
private fun Context.startSafely(intent: Intent): Boolean =
    try {
        // Only ActivityNotFoundException becomes false. Any other exception from startActivity
        // propagates to the caller.
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
