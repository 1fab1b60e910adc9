/*
 * Lays out the system settings rows as one vertical column, wiring each row's click to a
 * caller-supplied callback and holding no state of its own. Most rows forward straight to a
 * navigation callback, the two document rows share one callback, and reset goes through the
 * settings action handler.
 */
package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.settings.SettingsAction
import io.github.talrolix.femto.ui.settings.SettingsDocument

/**
 * System section listing OS settings shortcuts, diagnostics, licenses,
 * the privacy policy and terms documents, and reset-to-defaults.
 */
@Composable
public fun SystemSection(
    onAction: (SettingsAction) -> Unit,
    onOpenNotificationAccess: () -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenLicenses: () -> Unit,
    onOpenDocument: (SettingsDocument) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children stack top to bottom in declaration order, so the order of the calls below is the
    // order the rows appear on screen.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // These four rows pass the caller's lambdas through unwrapped, so what each one opens is
        // decided entirely by the caller.
        ActionRow(
            label = stringResource(id = R.string.settings_open_notification_access),
            onClick = onOpenNotificationAccess,
        )
        ActionRow(
            label = stringResource(id = R.string.settings_open_system_settings),
            onClick = onOpenSystemSettings,
        )
        ActionRow(
            label = stringResource(id = R.string.settings_open_diagnostics),
            onClick = onOpenDiagnostics,
        )
        ActionRow(
            label = stringResource(id = R.string.settings_open_licenses),
            onClick = onOpenLicenses,
        )
        // Privacy and terms share onOpenDocument; each lambda fixes the enum value, so this row
        // always sends PRIVACY_POLICY and the next always sends TERMS.
        ActionRow(
            label = stringResource(id = R.string.settings_open_privacy),
            onClick = { onOpenDocument(SettingsDocument.PRIVACY_POLICY) },
        )
        ActionRow(
            label = stringResource(id = R.string.settings_open_terms),
            onClick = { onOpenDocument(SettingsDocument.TERMS) },
        )
        // Reset is the only row routed through onAction, emitting ResetToDefaults.
        ResetRow(onClick = { onAction(SettingsAction.ResetToDefaults) })
    }
}
