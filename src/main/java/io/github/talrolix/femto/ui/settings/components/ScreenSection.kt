/*
 * Builds the screen and dock part of settings. Every control reads SettingsUiState and sends a
 * SettingsAction through onAction. Several settings are labelled with an if that tests one entry
 * and gives every other entry the second string. Orientation and dock position use exhaustive when
 * helpers at the end of the file. Resetting the dock is the one action that asks for confirmation
 * before anything is sent.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.AssistantLaunchSetting
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.display.DockWidth
import io.github.talrolix.femto.data.display.DriverSide
import io.github.talrolix.femto.data.display.FullscreenSetting
import io.github.talrolix.femto.data.display.OrientationSetting
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsUiState

/** Fullscreen, keep-awake, orientation, the dock and the assistant. */
@Composable
internal fun ScreenSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Fullscreen is an enum shown as a switch. The switch is checked only for ON, and toggling
        // writes only ON or OFF, so any other stored entry shows as unchecked and is replaced on
        // the next toggle.
        SwitchRow(
            title = stringResource(R.string.settings_group_fullscreen),
            checked = uiState.fullscreen == FullscreenSetting.ON,
            onCheckedChange = {
                onAction(SettingsAction.SetFullscreen(if (it) FullscreenSetting.ON else FullscreenSetting.OFF))
            },
        )
        SwitchRow(
            title = stringResource(R.string.settings_keep_screen_on),
            checked = uiState.keepScreenOn,
            onCheckedChange = { onAction(SettingsAction.SetKeepScreenOn(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_orientation),
            options = OrientationSetting.entries,
            selected = uiState.orientation,
            label = { orientationLabel(it) },
            onSelect = { onAction(SettingsAction.SetOrientation(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_dock_position),
            options = DockPosition.entries,
            selected = uiState.dockPosition,
            label = { dockPositionLabel(it) },
            onSelect = { onAction(SettingsAction.SetDockPosition(it)) },
        )
        // COMPACT gets the compact string, and every other DockWidth entry gets the extended
        // string.
        OptionRow(
            title = stringResource(R.string.settings_group_dock_width),
            options = DockWidth.entries,
            selected = uiState.dockWidth,
            label = {
                stringResource(
                    if (it == DockWidth.COMPACT) R.string.settings_dock_width_compact else R.string.settings_dock_width_extended,
                )
            },
            onSelect = { onAction(SettingsAction.SetDockWidth(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_dock_status),
            checked = uiState.dockStatusVisible,
            onCheckedChange = { onAction(SettingsAction.SetDockStatusVisible(it)) },
            summary = stringResource(R.string.settings_dock_status_summary),
        )
        // LEFT gets the left string, and every other DriverSide entry is labelled right.
        OptionRow(
            title = stringResource(R.string.settings_group_driver_side),
            options = DriverSide.entries,
            selected = uiState.driverSide,
            label = {
                stringResource(
                    if (it == DriverSide.LEFT) R.string.settings_driver_side_left else R.string.settings_driver_side_right,
                )
            },
            onSelect = { onAction(SettingsAction.SetDriverSide(it)) },
        )
        // SYSTEM gets the system string, and every other AssistantLaunchSetting entry is labelled
        // in-app.
        OptionRow(
            title = stringResource(R.string.settings_group_assistant),
            options = AssistantLaunchSetting.entries,
            selected = uiState.assistantLaunch,
            label = {
                stringResource(
                    if (it == AssistantLaunchSetting.SYSTEM) R.string.settings_assistant_system else R.string.settings_assistant_in_app,
                )
            },
            onSelect = { onAction(SettingsAction.SetAssistantLaunch(it)) },
        )
        // ResetDock is sent only from the confirmation's onConfirm, so a single tap on the row
        // changes nothing.
        ConfirmActionRow(
            label = stringResource(R.string.settings_reset_dock),
            confirmTitle = stringResource(R.string.settings_reset_dock_confirm_title),
            confirmMessage = stringResource(R.string.settings_reset_dock_confirm_message),
            onConfirm = { onAction(SettingsAction.ResetDock) },
        )
    }
}

@Composable
private fun orientationLabel(orientation: OrientationSetting): String = stringResource(
    when (orientation) {
        // AUTO shares settings_option_auto with ThemeMode.SYSTEM, so changing that string changes
        // both labels.
        OrientationSetting.AUTO -> R.string.settings_option_auto
        OrientationSetting.LANDSCAPE -> R.string.settings_orientation_landscape
        OrientationSetting.PORTRAIT -> R.string.settings_orientation_portrait
    },
)

/**
 * The when is exhaustive over DockPosition, so a new position fails to compile until it gets a
 * label.
 */
@Composable
private fun dockPositionLabel(position: DockPosition): String = stringResource(
    when (position) {
        DockPosition.BOTTOM -> R.string.settings_dock_bottom
        DockPosition.TOP -> R.string.settings_dock_top
        DockPosition.LEFT -> R.string.settings_dock_left
        DockPosition.RIGHT -> R.string.settings_dock_right
    },
)
