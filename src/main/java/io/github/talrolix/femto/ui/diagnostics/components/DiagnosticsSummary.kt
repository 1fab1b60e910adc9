/*
 * Shows the report's status line above its controls. The status line says collecting while any
 * section still lacks a payload. Otherwise it gives the number of problems, or says all is well.
 * The count comes from problemCount over all sections, so turning on the problems-only filter does
 * not change it. The chip and buttons only send DiagnosticsActions upward; the copy button's label
 * reads the copyConfirmed flag from the state.
 */
package io.github.talrolix.femto.ui.diagnostics.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.diagnostics.DiagnosticsAction
import io.github.talrolix.femto.ui.diagnostics.DiagnosticsUiState
import io.github.talrolix.femto.ui.diagnostics.problemCount

/** The report's standing (collecting, the number of problems, or all fine) and its controls. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DiagnosticsSummary(
    uiState: DiagnosticsUiState,
    onAction: (DiagnosticsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Counted on the unfiltered sections, so the number stays the same whichever filter is on.
    val problems = problemCount(uiState.sections)
    Column(modifier = modifier) {
        Text(
            text = when {
                // This check comes first, so no count is shown until every section has a payload,
                // even if problems are already known.
                uiState.sections.any { it.payload == null } -> stringResource(R.string.diagnostics_summary_collecting)
                // problems is passed twice: once to pick the plural form and once as the number in
                // the text.
                problems > 0 -> pluralStringResource(R.plurals.diagnostics_summary_issues, problems, problems)
                else -> stringResource(R.string.diagnostics_summary_ok)
            },
            style = MaterialTheme.typography.titleMedium,
        )
        // FlowRow moves the controls to a new line when the width cannot fit all three.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            FilterChip(
                selected = uiState.problemsOnly,
                onClick = { onAction(DiagnosticsAction.ToggleProblemsOnly) },
                label = DiagnosticsSummaryComposableSingletons.problemsOnlyLabel,
            )
            TextButton(
                onClick = { onAction(DiagnosticsAction.Refresh) },
                content = DiagnosticsSummaryComposableSingletons.refreshLabel,
            )
            TextButton(onClick = { onAction(DiagnosticsAction.CopyReport) }) {
                // Reads "copied" from the first successful copy until a refresh clears
                // copyConfirmed.
                Text(stringResource(if (uiState.copyConfirmed) R.string.diagnostics_copied else R.string.diagnostics_copy))
            }
        }
    }
}
