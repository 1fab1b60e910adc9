package io.github.talrolix.femto.ui.assistant

import io.github.talrolix.femto.data.voice.VoiceState

/** UI state of the assistant sheet: where the voice query stands. */
data class AssistantUiState(
    val voice: VoiceState = VoiceState.Idle,
)
