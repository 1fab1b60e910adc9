package io.github.talrolix.femto.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.Flow

/** Whether this ends in handing a release to the package installer. */
private fun SettingsAction.needsInstallGrant(): Boolean =
    this == SettingsAction.StartUpdate ||
        this == SettingsAction.InstallUpdate ||
        this is SettingsAction.InstallOneTapUpdate

/**
 * Wraps [onAction] so an action that installs a release first asks for the permission to install
 * packages when the app lacks it: granted, the action goes on; refused,
 * [SettingsAction.InstallGrantDeclined] is sent instead. Where the system page cannot open, the
 * release page opens ([onOpenReleasePage]). With [showUpdates], the Updates page counts as shown
 * while this stays composed ([SettingsAction.UpdatesShown] / [SettingsAction.UpdatesHidden]);
 * without it, actions pass straight through.
 */
@Composable
internal fun rememberInstallGrantedActions(
    onAction: (SettingsAction) -> Unit,
    onOpenReleasePage: () -> Unit,
    showUpdates: Boolean,
): (SettingsAction) -> Unit {
    val context = LocalContext.current
    // Holds the action across the trip to the system settings page, so it can continue once the
    // user comes back.
    val pending = remember { mutableStateOf<SettingsAction?>(null) }
    // The launcher callback outlives one composition, so it reads the latest onAction through
    // this.
    val currentOnAction by rememberUpdatedState(onAction)
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A result with nothing pending is ignored.
            val action = pending.value ?: return@rememberLauncherForActivityResult
            pending.value = null
            // The result code is not used; the permission is checked again instead.
            currentOnAction(
                if (context.packageManager.canRequestPackageInstalls()) action else SettingsAction.InstallGrantDeclined,
            )
        }
    if (showUpdates) {
        // Keyed on Unit, so Shown is sent once on entering composition and Hidden once on leaving
        // it.
        DisposableEffect(Unit) {
            currentOnAction(SettingsAction.UpdatesShown)
            onDispose { currentOnAction(SettingsAction.UpdatesHidden) }
        }
    }
    // Rebuilt whenever the context, the launcher, a callback or showUpdates changes, so it never
    // calls a stale onAction.
    return remember(context, launcher, onAction, onOpenReleasePage, showUpdates) {
        { action ->
            if (showUpdates && action.needsInstallGrant() && !context.packageManager.canRequestPackageInstalls()) {
                pending.value = action
                try {
                    launcher.launch(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${context.packageName}"),
                        ),
                    )
                } catch (_: ActivityNotFoundException) {
                    // Cleared so that a later unrelated result cannot replay this action.
                    pending.value = null
                    onOpenReleasePage()
                }
            } else {
                // The permission is held, the action needs none, or updates are off: the action
                // passes through unchanged.
                onAction(action)
            }
        }
    }
}

/** Sends each one-tap install token of [requests] through [onInstallGranted]. */
@Composable
internal fun InstallRequestsEffect(
    requests: Flow<Long>,
    onInstallGranted: (SettingsAction) -> Unit,
) {
    // Keeps the running collection calling the newest callback without restarting it.
    val currentOnInstallGranted by rememberUpdatedState(onInstallGranted)
    // A new flow restarts collection; the old one is cancelled.
    LaunchedEffect(requests) {
        requests.collect { token -> currentOnInstallGranted(SettingsAction.InstallOneTapUpdate(token)) }
    }
}
