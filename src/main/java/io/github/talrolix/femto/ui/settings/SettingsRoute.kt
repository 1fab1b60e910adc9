package io.github.talrolix.femto.ui.settings

import android.Manifest
import android.app.Application
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.talrolix.femto.data.common.hasRecordAudioPermission
import io.github.talrolix.femto.data.fonts.FontSlot

/**
 * Entry point for the Settings feature. Owns the [SettingsViewModel] (scoped to the hosting
 * [LocalViewModelStoreOwner]) so its state survives navigating into a sub-screen (eg. the font
 * picker) and back. The pure [SettingsScreen] never sees the ViewModel, only the callbacks.
 *
 * @param onBack Navigates back; also invoked on a system back press.
 * @param onOpenNotificationAccess Launches the system Notification Access settings.
 * @param onOpenSystemSettings Opens this app's system Settings page.
 * @param onOpenFontPicker Navigates into the font picker for the given slot.
 * @param onOpenDiagnostics Navigates to the diagnostics screen.
 * @param onOpenLicenses Opens the OSS licenses screen.
 * @param onOpenDocument Opens one of the static documents, eg. the release page.
 * @param modifier Modifier applied to the [SettingsScreen].
 * @param startUpdate Whether to open the screen on the Updates category and enable the
 *   install-aware action handling.
 */
@Composable
fun SettingsRoute(
    onBack: () -> Unit,
    onOpenNotificationAccess: () -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenFontPicker: (FontSlot) -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenLicenses: () -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
    modifier: Modifier = Modifier,
    startUpdate: Boolean = false,
) {
    val context = LocalContext.current
    // The application context, not the activity context, is passed to the factory so the ViewModel
    // does not hold onto an activity it outlives.
    val vm: SettingsViewModel =
        viewModel(
            factory = SettingsViewModelFactory(context.applicationContext as Application),
        )
    // Collection pauses while the lifecycle is below STARTED, so the state is not gathered while
    // the screen is in the background.
    val state by vm.uiState.collectAsStateWithLifecycle()

    // A system back press is delivered straight to [onBack].
    BackHandler(onBack = onBack)

    // Turning the music spectrum on without the record-audio permission asks for it first; once
    // the permission is granted, the switch is turned on.
    val permissionLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { granted ->
            if (granted) vm.onAction(SettingsAction.SetMusicSpectrum(true))
        }
    // Every action from the screen passes through this gate, so the permission check applies
    // wherever the music spectrum switch is flipped. It is remembered on the context, launcher and
    // ViewModel so the lambda keeps its identity across recompositions.
    val onAction: (SettingsAction) -> Unit =
        remember(context, permissionLauncher, vm) {
            { action ->
                if (action is SettingsAction.SetMusicSpectrum &&
                    action.value &&
                    !hasRecordAudioPermission(context)
                ) {
                    // The action itself is not forwarded here; the launcher's result callback
                    // sends it once the permission is granted, so it reaches the ViewModel once,
                    // not twice.
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                } else {
                    // Turning the spectrum off, or on with the permission already held, needs no
                    // dialog and goes straight to the ViewModel.
                    vm.onAction(action)
                }
            }
        }

    // Remembered on the callback so the release-page lambda stays stable unless the caller passes
    // a new one.
    val onOpenReleasePage = remember(onOpenDocument) { { onOpenDocument(SettingsDocument.RELEASE_PAGE) } }
    // This wraps the permission-gated handler, so install-aware handling runs first and the
    // record-audio check still applies underneath it.
    val onInstallGranted: (SettingsAction) -> Unit =
        rememberInstallGrantedActions(
            onAction = onAction,
            onOpenReleasePage = onOpenReleasePage,
            showUpdates = startUpdate,
        )
    // Install requests coming from the ViewModel go through the install-aware action handler.
    InstallRequestsEffect(
        requests = vm.installRequests,
        onInstallGranted = onInstallGranted,
    )

    // The screen receives the outermost wrapped handler, never the ViewModel's own onAction, so no
    // action can skip the permission or install handling.
    SettingsScreen(
        uiState = state,
        onAction = onInstallGranted,
        onBack = onBack,
        onOpenNotificationAccess = onOpenNotificationAccess,
        onOpenSystemSettings = onOpenSystemSettings,
        onOpenFontPicker = onOpenFontPicker,
        onOpenDiagnostics = onOpenDiagnostics,
        onOpenLicenses = onOpenLicenses,
        onOpenDocument = onOpenDocument,
        modifier = modifier,
        // Open the Updates page only when asked to; otherwise the screen uses its default.
        initialCategory = if (startUpdate) SettingsCategoryId.UPDATES else null,
    )
}
