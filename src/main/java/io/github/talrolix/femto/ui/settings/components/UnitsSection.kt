/*
 * Builds the units page by turning each unit or clock setting into a row of chips, and adds a
 * switch for showing seconds on the clock. The current choice for every group comes from uiState.
 * Each pick is wrapped in its matching SettingsAction and passed to onAction, so the page changes
 * only after the new state flows back in.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.ClockSetting
import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.TemperatureUnitSetting
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsUiState

/** Speed and temperature units and the clock. */
@Composable
internal fun UnitsSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Every enum entry becomes a chip in declaration order, so the order of the chips follows
        // the order of the enum.
        OptionRow(
            title = stringResource(R.string.settings_group_speed),
            options = SpeedUnitSetting.entries,
            selected = uiState.speedUnit,
            label = {
                stringResource(
                    when (it) {
                        // The when expressions are exhaustive, so adding an entry to any of these
                        // enums stops the build until it is given a label.
                        SpeedUnitSetting.AUTO -> R.string.settings_option_auto
                        SpeedUnitSetting.KILOMETERS -> R.string.settings_speed_km
                        SpeedUnitSetting.MILES -> R.string.settings_speed_mi
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetSpeedUnit(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_temperature),
            options = TemperatureUnitSetting.entries,
            selected = uiState.temperatureUnit,
            label = {
                stringResource(
                    when (it) {
                        TemperatureUnitSetting.AUTO -> R.string.settings_option_auto
                        TemperatureUnitSetting.CELSIUS -> R.string.settings_temp_celsius
                        TemperatureUnitSetting.FAHRENHEIT -> R.string.settings_temp_fahrenheit
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetTemperatureUnit(it)) },
        )
        OptionRow(
            title = stringResource(R.string.settings_group_clock),
            options = ClockSetting.entries,
            selected = uiState.clock,
            label = {
                stringResource(
                    when (it) {
                        ClockSetting.AUTO -> R.string.settings_option_auto
                        ClockSetting.TWELVE_HOUR -> R.string.settings_clock_12
                        ClockSetting.TWENTY_FOUR_HOUR -> R.string.settings_clock_24
                    },
                )
            },
            onSelect = { onAction(SettingsAction.SetClock(it)) },
        )
        // The switch shows uiState.showClockSeconds and sends the inverse of it through
        // SetShowClockSeconds.
        SwitchRow(
            title = stringResource(R.string.settings_group_clock_seconds),
            checked = uiState.showClockSeconds,
            onCheckedChange = { onAction(SettingsAction.SetShowClockSeconds(it)) },
        )
    }
}
