/*
 * Wires the Assistant tab to its view model. It collects the UI state in a lifecycle-aware way and
 * turns mic taps into listening actions, asking for microphone permission first when needed. Query
 * submission and option launches pass straight to the caller.
 */
package io.github.talrolix.femto.ui.assistant

import android.Manifest
import android.app.Application
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import io.github.talrolix.femto.data.common.hasRecordAudioPermission
import io.github.talrolix.femto.data.voice.VoiceState

/**
 * Entry point for the Assistant tab. Creates the [AssistantViewModel] from the application through
 * [AssistantViewModelFactory].
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun AssistantRoute(
    onSubmitQuery: (String) -> Unit,
    onLaunchOption: (AssistantOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is built on every recomposition, but viewModel() uses it only when no
    // AssistantViewModel is stored yet for this owner.
    val factory = AssistantViewModelFactory(context.applicationContext as Application)
    val viewModel: AssistantViewModel = viewModel(factory = factory)
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Starts listening only when the user grants the permission; a denial sends nothing, so the
    // mic stays idle until tapped again.
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                viewModel.onAction(AssistantAction.StartListening)
            }
        }

    AssistantScreen(
        state = state,
        onMicClick = {
            if (state.voice is VoiceState.Listening) {
                // A tap while listening stops capture. Otherwise StartListening is sent only once
                // RECORD_AUDIO is held, which is the precondition StartListening declares.
                viewModel.onAction(AssistantAction.StopListening)
            } else if (context.hasRecordAudioPermission()) {
                viewModel.onAction(AssistantAction.StartListening)
            } else {
                launcher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        onReset = { viewModel.onAction(AssistantAction.Reset) },
        onSubmitQuery = onSubmitQuery,
        onLaunchOption = onLaunchOption,
        modifier = modifier,
    )
}
