/*
 * Draws the updates page from uiState.updates. It shows the installed version, an optional notice
 * of a finished update, a check row whose summary is the updater status, the offered version or an
 * up-to-date note, and the row for the current update step. An auto-check switch and a link to the
 * release page follow. Every button only sends a SettingsAction or opens a document, so the page
 * redraws once the new state arrives. UpdateStepRow picks one row per kind of step, and statusText
 * turns the status into a sentence.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.update.UpdateFailure
import io.github.talrolix.femto.ui.common.fileSize
import io.github.talrolix.femto.ui.settings.AvailableVersion
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsDocument
import io.github.talrolix.femto.ui.settings.SettingsUiState
import io.github.talrolix.femto.ui.settings.UpdateStatus
import io.github.talrolix.femto.ui.settings.UpdateStep
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The installed version, the updater's status, the offered release and its steps, auto-check. */
@Composable
internal fun UpdatesSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
    modifier: Modifier = Modifier,
) {
    val updates = uiState.updates
    Column(modifier = modifier) {
        ListItem(
            headlineContent = { Text(stringResource(R.string.settings_updates_version)) },
            supportingContent = { Text(stringResource(R.string.settings_updates_version_summary, BuildConfig.VERSION_NAME)) },
        )
        // The notice is drawn only while updatedTo is set.
        updates.updatedTo?.let { version ->
            // Showing the notice is what the acknowledgement records.
            LaunchedEffect(version) { onAction(SettingsAction.AcknowledgeUpdatedTo) }
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_updates_updated_to, version)) },
                supportingContent = { Text(stringResource(R.string.settings_updates_updated_to_desc)) },
            )
        }
        // The check row is disabled whenever canCheck is false, and its summary always reports the
        // updater status.
        ActionRow(
            label = stringResource(R.string.settings_updates_check),
            onClick = { onAction(SettingsAction.CheckForUpdates) },
            summary = statusText(updates.status),
            enabled = updates.canCheck,
        )
        // Nothing is drawn here until a check has produced a result (null).
        when (val available = updates.availableVersion) {
            is AvailableVersion.Offered -> ListItem(
                headlineContent = { Text(stringResource(R.string.settings_updates_available)) },
                supportingContent = {
                    Text(stringResource(R.string.settings_updates_available_summary, available.versionName, fileSize(available.size)))
                },
            )
            AvailableVersion.UpToDate -> ListItem(
                headlineContent = { Text(stringResource(R.string.settings_updates_up_to_date)) },
                leadingContent = updatesCircleCheckIcon,
            )
            null -> Unit
        }
        // There is no step row while no update is in progress.
        updates.step?.let { UpdateStepRow(it, onAction) }
        SwitchRow(
            title = stringResource(R.string.settings_updates_auto_check),
            checked = updates.autoCheck,
            onCheckedChange = { onAction(SettingsAction.SetUpdateAutoCheck(it)) },
            summary = stringResource(R.string.settings_updates_auto_check_desc),
        )
        ActionRow(
            label = stringResource(R.string.settings_updates_release_page),
            onClick = { onOpenDocument(SettingsDocument.RELEASE_PAGE) },
            summary = stringResource(R.string.settings_updates_release_page_desc),
        )
    }
}

/** The row of the in-progress [step], with the action it offers. */
@Composable
private fun UpdateStepRow(step: UpdateStep, onAction: (SettingsAction) -> Unit) {
    // Summaries pick the first matching case: a download-only or blocked state wins over a
    // declined grant, which wins over the normal description.
    when (step) {
        is UpdateStep.Download -> ActionRow(
            label = stringResource(R.string.settings_updates_update),
            onClick = { onAction(if (step.downloadOnly) SettingsAction.DownloadUpdate else SettingsAction.StartUpdate) },
            summary = when {
                step.downloadOnly -> stringResource(R.string.settings_updates_parked_only)
                step.grantDeclined -> stringResource(R.string.settings_updates_update_grant_declined)
                else -> stringResource(R.string.settings_updates_update_download_desc, fileSize(step.sizeBytes))
            },
        )
        is UpdateStep.Downloading -> Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // The percentage is truncated, so a fraction of 0.456 shows 45.
            Text(
                stringResource(R.string.settings_updates_update_downloading, (step.fraction * 100).toInt()),
                style = MaterialTheme.typography.bodyLarge,
            )
            LinearProgressIndicator(progress = { step.fraction }, modifier = Modifier.fillMaxWidth())
        }
        is UpdateStep.Install -> ActionRow(
            label = stringResource(R.string.settings_updates_update),
            onClick = { onAction(SettingsAction.InstallUpdate) },
            summary = when {
                // While blockedWhileMoving is set, the row shows the parked-only text and is
                // disabled, so the install cannot be started.
                step.blockedWhileMoving -> stringResource(R.string.settings_updates_parked_only)
                step.grantDeclined -> stringResource(R.string.settings_updates_install_grant_declined)
                else -> stringResource(R.string.settings_updates_update_ready_desc, step.versionName)
            },
            enabled = !step.blockedWhileMoving,
        )
        is UpdateStep.ShowInstallDialog -> ActionRow(
            label = stringResource(R.string.settings_updates_show_install_dialog),
            onClick = { onAction(SettingsAction.InstallUpdate) },
            summary = when {
                step.blockedWhileMoving -> stringResource(R.string.settings_updates_parked_only)
                step.grantDeclined -> stringResource(R.string.settings_updates_install_grant_declined)
                else -> stringResource(R.string.settings_updates_show_install_dialog_desc)
            },
            enabled = !step.blockedWhileMoving,
        )
        is UpdateStep.Installing -> ListItem(
            headlineContent = { Text(stringResource(R.string.settings_updates_update_installing, step.versionName)) },
        )
        is UpdateStep.Retry -> ActionRow(
            label = stringResource(R.string.settings_updates_retry),
            onClick = { onAction(SettingsAction.StartUpdate) },
            summary = stringResource(R.string.settings_updates_retry_desc, step.versionName, fileSize(step.sizeBytes)),
        )
    }
}

/** The updater's standing in words. */
@Composable
private fun statusText(status: UpdateStatus): String = when (status) {
    UpdateStatus.NeverChecked -> stringResource(R.string.settings_updates_status_never_checked)
    UpdateStatus.Disabled -> stringResource(R.string.settings_updates_status_disabled)
    UpdateStatus.Checking -> stringResource(R.string.settings_updates_status_checking)
    is UpdateStatus.Checked -> status.at?.let {
        stringResource(
            R.string.settings_updates_status_last_checked,
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withZone(ZoneId.systemDefault()).format(it),
        )
    } ?: stringResource(R.string.settings_updates_status_never_checked)
    is UpdateStatus.Failed -> stringResource(
        when (status.reason) {
            // Every failure reason maps to its own message, and the exhaustive when forces a
            // message for any new reason.
            UpdateFailure.NETWORK -> R.string.settings_updates_failed_network
            UpdateFailure.RATE_LIMITED -> R.string.settings_updates_failed_rate_limited
            UpdateFailure.VERIFY -> R.string.settings_updates_failed_verify
            UpdateFailure.STORAGE -> R.string.settings_updates_failed_storage
            UpdateFailure.INSTALL_BLOCKED -> R.string.settings_updates_failed_install_blocked
            UpdateFailure.INSTALL_CONFLICT -> R.string.settings_updates_failed_install_conflict
            UpdateFailure.OTHER -> R.string.settings_updates_failed_other
        },
    )
}
