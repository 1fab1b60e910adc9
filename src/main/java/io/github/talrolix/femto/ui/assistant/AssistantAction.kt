package io.github.talrolix.femto.ui.assistant

/** User intents that change the [AssistantViewModel] state. */
sealed interface AssistantAction {
    /** Start a voice-query capture (microphone permission must already be granted). */
    data object StartListening : AssistantAction

    /** Stop the active voice-query capture. */
    data object StopListening : AssistantAction

    /** Reset the assistant state. */
    data object Reset : AssistantAction
}
