/*
 * Connects the diagnostics view model to its screen: state is collected with lifecycle awareness
 * and actions go back to the view model, while back navigation stays with the caller.
 */
package io.github.talrolix.femto.ui.diagnostics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun DiagnosticsRoute(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The shared factory builds the view model scoped to the current owner.
    val viewModel: DiagnosticsViewModel = viewModel(factory = diagnosticsViewModelFactory)
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    DiagnosticsScreen(
        uiState = state,
        onAction = viewModel::onAction,
        onBack = onBack,
        modifier = modifier,
    )
}
