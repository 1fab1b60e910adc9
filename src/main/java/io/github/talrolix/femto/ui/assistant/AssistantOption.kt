package io.github.talrolix.femto.ui.assistant

/** The destinations offered on the assistant hub. */
enum class AssistantOption { ASSISTANT, VOICE_COMMAND, VOICE_SEARCH }
