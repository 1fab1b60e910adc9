/*
 * Builds the location part of settings. Each row reads SettingsUiState and sends a SettingsAction
 * through onAction. Track export runs in two steps: the row launches the system create-document
 * picker, and only a uri returned by that picker is sent on as ExportTrackLog. The export's
 * progress then comes back through uiState.trackExport and appears as that row's summary. The
 * interval is stored in milliseconds but edited in whole seconds, which MILLIS_PER_SECOND converts
 * in both directions.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.location.LocationQualitySetting
import io.github.talrolix.femto.data.location.TrackRetentionSetting
import io.github.talrolix.femto.data.location.TripAutoResetSetting
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsUiState
import io.github.talrolix.femto.ui.settings.TrackExportState

/**
 * This is the suggested name handed to the picker. The user can rename the file there, so the
 * exported file may not carry this name.
 */
private const val TRACK_EXPORT_FILE_NAME = "femto-track.gpx"

/**
 * This is a Long, so multiplying the slider's Int by it gives a Long millisecond value without an
 * explicit conversion.
 */
private const val MILLIS_PER_SECOND = 1000L

/** Location updates, trips, background ranging and the track log with its export. */
@Composable
internal fun LocationSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The system document picker chooses where the track file goes; cancelling exports nothing.
    val exportLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri ->
            if (uri != null) onAction(SettingsAction.ExportTrackLog(uri))
        }
    Column(modifier = modifier) {
        OptionRow(
            title = stringResource(R.string.settings_group_location_quality),
            options = LocationQualitySetting.entries,
            selected = uiState.locationQuality,
            label = {
                stringResource(
                    when (it) {
                        LocationQualitySetting.HIGH -> R.string.settings_location_quality_high
                        LocationQualitySetting.BALANCED -> R.string.settings_location_quality_balanced
                        LocationQualitySetting.LOW -> R.string.settings_location_quality_low
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetLocationQuality(it)) },
        )
        // The division is integer division, so a stored 2500 ms shows as 2. Moving the slider to 5
        // sends 5 * 1000 = 5000 ms, so every interval set from this row is a whole number of
        // seconds.
        SliderRow(
            title = stringResource(R.string.settings_group_location_interval),
            value = (uiState.locationIntervalMillis / MILLIS_PER_SECOND).toInt(),
            range = 1..30,
            valueText = { stringResource(R.string.settings_location_interval_value, it) },
            onValueChange = { onAction(SettingsAction.SetLocationIntervalMillis(it * MILLIS_PER_SECOND)) },
            summary = stringResource(R.string.settings_location_interval_desc),
        )
        // The minimum distance is a whole number of metres from 0 to 100, with a step of 5 passed
        // to the row.
        SliderRow(
            title = stringResource(R.string.settings_group_location_min_distance),
            value = uiState.locationMinDistanceMeters,
            range = 0..100,
            step = 5,
            valueText = { stringResource(R.string.settings_location_min_distance_value, it) },
            onValueChange = { onAction(SettingsAction.SetLocationMinDistance(it)) },
            summary = stringResource(R.string.settings_location_min_distance_desc),
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_background_ranging),
            checked = uiState.backgroundRangingEnabled,
            onCheckedChange = { onAction(SettingsAction.SetBackgroundRanging(it)) },
            summary = stringResource(R.string.settings_background_ranging_desc),
        )
        // The labels use an exhaustive when, so a new TripAutoResetSetting entry fails to compile
        // until it gets a label here.
        OptionRow(
            title = stringResource(R.string.settings_group_trip_auto_reset),
            options = TripAutoResetSetting.entries,
            selected = uiState.tripAutoReset,
            label = {
                stringResource(
                    when (it) {
                        TripAutoResetSetting.OFF -> R.string.settings_trip_auto_reset_off
                        TripAutoResetSetting.MINUTES_30 -> R.string.settings_trip_auto_reset_30m
                        TripAutoResetSetting.HOURS_1 -> R.string.settings_trip_auto_reset_1h
                        TripAutoResetSetting.HOURS_2 -> R.string.settings_trip_auto_reset_2h
                        TripAutoResetSetting.HOURS_4 -> R.string.settings_trip_auto_reset_4h
                        TripAutoResetSetting.HOURS_12 -> R.string.settings_trip_auto_reset_12h
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetTripAutoReset(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_track_recording),
            checked = uiState.trackRecordingEnabled,
            onCheckedChange = { onAction(SettingsAction.SetTrackRecording(it)) },
            summary = stringResource(R.string.settings_track_recording_desc),
        )
        OptionRow(
            title = stringResource(R.string.settings_group_track_retention),
            options = TrackRetentionSetting.entries,
            selected = uiState.trackRetention,
            label = {
                stringResource(
                    when (it) {
                        TrackRetentionSetting.DAYS_30 -> R.string.settings_track_retention_30
                        TrackRetentionSetting.DAYS_90 -> R.string.settings_track_retention_90
                        TrackRetentionSetting.DAYS_365 -> R.string.settings_track_retention_365
                        TrackRetentionSetting.UNLIMITED -> R.string.settings_track_retention_unlimited
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetTrackRetention(it)) },
        )
        // Clicking only launches the picker. Nothing is exported until the picker returns a uri,
        // and cancelling sends no action, so the summary stays on its current state.
        ActionRow(
            label = stringResource(R.string.settings_track_export),
            onClick = { exportLauncher.launch(TRACK_EXPORT_FILE_NAME) },
            summary = when (val export = uiState.trackExport) {
                TrackExportState.Idle -> stringResource(R.string.settings_track_export_desc)
                TrackExportState.Running -> stringResource(R.string.settings_track_export_running)
                is TrackExportState.Done ->
                    pluralStringResource(R.plurals.settings_track_export_done, export.count, export.count)
                TrackExportState.Failed -> stringResource(R.string.settings_track_export_failed)
            },
        )
        // Deleting the history goes through ConfirmActionRow, and ClearTrackHistory is sent only
        // from its onConfirm callback.
        ConfirmActionRow(
            label = stringResource(R.string.settings_track_delete),
            confirmTitle = stringResource(R.string.settings_track_delete_confirm_title),
            confirmMessage = stringResource(R.string.settings_track_delete_confirm_message),
            onConfirm = { onAction(SettingsAction.ClearTrackHistory) },
        )
    }
}
