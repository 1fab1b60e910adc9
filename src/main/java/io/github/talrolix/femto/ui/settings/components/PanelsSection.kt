/*
 * Builds the home-panel part of settings: switches for the calendar, weather and music panels and
 * for parts of the music card, plus a row that opens a dialog for choosing which calendars show.
 * The dialog's open flag is the only state held here. It is kept with rememberSaveable, so an open
 * dialog stays open across configuration changes. Calendar visibility lives in uiState as
 * hiddenCalendarIds and changes only through SetCalendarHidden actions sent from the dialog.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsUiState

/** Which home panels show, the calendars of the calendar card and the music card's parts. */
@Composable
internal fun PanelsSection(
    uiState: SettingsUiState,
    onAction: (SettingsAction) -> Unit,
    onOpenSystemSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the row's click sets this to true. The dialog's dismiss and close buttons set it back
    // to false.
    var showCalendars by rememberSaveable { mutableStateOf(false) }
    Column(modifier = modifier) {
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_calendar),
            checked = uiState.showCalendar,
            onCheckedChange = { onAction(SettingsAction.SetShowCalendar(it)) },
        )
        // This counts available calendars whose id is not in the hidden set. Hidden ids that match
        // no available calendar do not lower the count.
        val shown = uiState.availableCalendars.count { it.id !in uiState.hiddenCalendarIds }
        ActionRow(
            label = stringResource(R.string.settings_visible_calendars),
            onClick = { showCalendars = true },
            summary = when {
                // The empty case must be checked first: with no calendars, shown and size are both
                // 0, and the all case would otherwise match. For example, 5 calendars with 2
                // hidden gives shown = 3, so the count string receives 3 and 5.
                uiState.availableCalendars.isEmpty() -> stringResource(R.string.settings_visible_calendars_empty)
                shown == uiState.availableCalendars.size -> stringResource(R.string.settings_visible_calendars_all)
                shown == 0 -> stringResource(R.string.settings_visible_calendars_none)
                else -> stringResource(R.string.settings_visible_calendars_count, shown, uiState.availableCalendars.size)
            },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_weather),
            checked = uiState.showWeather,
            onCheckedChange = { onAction(SettingsAction.SetShowWeather(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_music),
            checked = uiState.showMusic,
            onCheckedChange = { onAction(SettingsAction.SetShowMusic(it)) },
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_music_spectrum),
            checked = uiState.musicSpectrum,
            onCheckedChange = { onAction(SettingsAction.SetMusicSpectrum(it)) },
            summary = stringResource(R.string.settings_panel_music_spectrum_desc),
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_music_album),
            checked = uiState.musicShowAlbum,
            onCheckedChange = { onAction(SettingsAction.SetMusicShowAlbum(it)) },
            summary = stringResource(R.string.settings_panel_music_album_desc),
        )
        SwitchRow(
            title = stringResource(R.string.settings_group_panel_music_art),
            checked = uiState.musicShowArt,
            onCheckedChange = { onAction(SettingsAction.SetMusicShowArt(it)) },
            summary = stringResource(R.string.settings_panel_music_art_desc),
        )
    }
    // The dialog is drawn outside the Column, and it stays up until onDismissRequest or the close
    // button clears the flag.
    if (showCalendars) {
        AlertDialog(
            onDismissRequest = { showCalendars = false },
            confirmButton = { TextButton(onClick = { showCalendars = false }, content = panelsDialogCloseButton) },
            dismissButton = if (uiState.hasCalendarAccess) {
                // With calendar access the dialog has only the close button. Without access it
                // also gets a button that calls onOpenSystemSettings.
                null
            } else {
                { TextButton(onClick = onOpenSystemSettings, content = panelsOpenSystemSettingsButton) }
            },
            title = { Text(stringResource(R.string.settings_visible_calendars)) },
            text = {
                Column {
                    // With no calendars the empty message is shown, and the loop below then adds
                    // no items.
                    if (uiState.availableCalendars.isEmpty()) {
                        Text(stringResource(R.string.settings_visible_calendars_empty))
                    }
                    uiState.availableCalendars.forEach { calendar ->
                        val visible = calendar.id !in uiState.hiddenCalendarIds
                        // The checkbox shows visibility, but the stored setting is whether a
                        // calendar is hidden, so the new checked value is inverted. Ticking a box
                        // sends hidden = false for that calendar id.
                        ListItem(
                            headlineContent = { Text(calendar.displayName) },
                            supportingContent = { Text(calendar.accountName) },
                            trailingContent = {
                                Checkbox(
                                    checked = visible,
                                    onCheckedChange = { onAction(SettingsAction.SetCalendarHidden(calendar.id, !it)) },
                                )
                            },
                        )
                    }
                }
            },
        )
    }
}
