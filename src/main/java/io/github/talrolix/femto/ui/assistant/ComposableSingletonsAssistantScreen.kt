package io.github.talrolix.femto.ui.assistant

import androidx.compose.runtime.Composable

import io.github.talrolix.femto.data.voice.VoiceState

/**
 * Composable singletons showing [AssistantScreen] with no-op callbacks.
 */
internal object ComposableSingletonsAssistantScreen {
    /** Assistant screen in the idle state. */
    val idleScreen =
        @Composable {
            // Every callback is a no-op, so taps on this screen change nothing; the state shown
            // stays idle.
            AssistantScreen(
                state = AssistantUiState(VoiceState.Idle),
                onMicClick = {},
                onReset = {},
                onSubmitQuery = {},
                onLaunchOption = {},
            )
        }

    /** Assistant screen showing a recognised query. */
    val resultScreen =
        @Composable {
            // A fixed recognised query, so the result layout can be shown without any real speech
            // input.
            AssistantScreen(
                state = AssistantUiState(VoiceState.Result("nearest coffee shop")),
                onMicClick = {},
                onReset = {},
                onSubmitQuery = {},
                onLaunchOption = {},
            )
        }
}
