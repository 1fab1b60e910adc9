package io.github.talrolix.femto.ui.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.talrolix.femto.R

/**
 * Pre-built `RowScope`-extension button slot lambdas for the Panels panel,
 * hoisted so each call site keeps one lambda instance across recompositions.
 */

internal val panelsOpenSystemSettingsButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_open_system_settings)) }

/**
 * Close button content for the panels dialog, typed as a RowScope extension to fit the button
 * slot.
 */
internal val panelsDialogCloseButton: @Composable RowScope.() -> Unit =
    { Text(stringResource(R.string.settings_dialog_close)) }
