/*
 * Holds two composable lambdas, each showing one localized string, created once when the object
 * initializes so every caller reuses the same instances.
 */
package io.github.talrolix.femto.ui.diagnostics.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import io.github.talrolix.femto.R

/**
 * Compose runtime cache for the lambdas [DiagnosticsSummary] passes to its Material
 * components.
 */
internal object DiagnosticsSummaryComposableSingletons {
    /**
     * Has no receiver, so it fits any no-argument composable slot.
     */
    val problemsOnlyLabel: @Composable () -> Unit =
        {
            Text(stringResource(R.string.diagnostics_problems_only))
        }
    /**
     * The RowScope receiver limits it to slots that expect row-scoped content.
     */
    val refreshLabel: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.diagnostics_refresh))
        }
}
