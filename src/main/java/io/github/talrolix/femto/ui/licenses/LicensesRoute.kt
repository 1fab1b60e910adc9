package io.github.talrolix.femto.ui.licenses

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Stateful entry point for the open-source licenses screen. Resolves a [LicensesViewModel]
 * through [licensesViewModelFactory], collects the state, and forwards UI
 * events through `onAction`.
 */
@Composable
fun LicensesRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The factory supplies the view model's dependencies; the view model is scoped to the nearest
    // ViewModelStoreOwner, so it survives recomposition.
    val viewModel: LicensesViewModel = viewModel(factory = licensesViewModelFactory)
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembering the bound reference keeps the lambda stable across recompositions, so the screen
    // is not recomposed just because a new reference was created.
    val onAction = remember(viewModel) { viewModel::onAction }
    LicensesScreen(
        state = state,
        onAction = onAction,
        onBack = onBack,
        modifier = modifier,
    )
}
