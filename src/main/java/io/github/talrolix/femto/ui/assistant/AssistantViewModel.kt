/*
 * Runs one voice query at a time through a single platform SpeechRecognizer and publishes its
 * progress as an AssistantUiState. A StartListening action sets Listening and starts capture. The
 * shared listener then replaces the state with a Result or an Error once the recogniser reports
 * back. Reset cancels capture and returns to Idle, and onCleared destroys the recogniser. Every
 * state change replaces the whole AssistantUiState, so no stale field from an earlier query can
 * carry over.
 */
package io.github.talrolix.femto.ui.assistant

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import io.github.talrolix.femto.data.voice.VoiceState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives the platform [SpeechRecognizer] for one voice query at a time. Its calls and callbacks run
 * on the main thread, as the recogniser requires.
 */
class AssistantViewModel(
    private val application: Application,
) : ViewModel() {
    private val state = MutableStateFlow(AssistantUiState())

    /** The sheet state. */
    val uiState: StateFlow<AssistantUiState> = state.asStateFlow()

    /**
     * Null until the first StartListening. After that the same instance, with the listener already
     * attached, is reused for every later query until onCleared destroys it.
     */
    private var recognizer: SpeechRecognizer? = null

    /**
     * Only onResults and onError change the state. The other callbacks do nothing, so the state
     * stays Listening from the start of capture until one of those two arrives.
     */
    private val listener =
        object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // Only the first recognition candidate is used. A missing bundle, an empty list or
                // a blank string all count as NoMatch.
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                state.value = AssistantUiState(if (text.isNullOrBlank()) VoiceState.Error.NoMatch else VoiceState.Result(text))
            }

            override fun onError(error: Int) {
                state.value = AssistantUiState(voiceErrorOf(error))
            }

            override fun onReadyForSpeech(params: Bundle?) = Unit

            override fun onBeginningOfSpeech() = Unit

            override fun onRmsChanged(rmsdB: Float) = Unit

            override fun onBufferReceived(buffer: ByteArray?) = Unit

            override fun onEndOfSpeech() = Unit

            override fun onPartialResults(partialResults: Bundle?) = Unit

            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        }

    /** StartListening starts a free-form query, StopListening ends the capture, Reset returns to idle. */
    fun onAction(action: AssistantAction) {
        when (action) {
            AssistantAction.StartListening -> {
                // Creates the recogniser lazily on first use and attaches the listener before it
                // is stored, so any later start reuses it.
                val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(application).also {
                    it.setRecognitionListener(listener)
                    recognizer = it
                }
                // Listening is set before startListening, so an error the recogniser reports at
                // once still overwrites it with the error state.
                state.value = AssistantUiState(VoiceState.Listening)
                speech.startListening(
                    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
                )
            }
            // The recogniser then delivers what it heard through onResults or onError.
            AssistantAction.StopListening -> recognizer?.stopListening()
            AssistantAction.Reset -> {
                // Guarded by the null check, so a Reset before any query only sets Idle.
                recognizer?.cancel()
                state.value = AssistantUiState(VoiceState.Idle)
            }
        }
    }

    override fun onCleared() {
        recognizer?.destroy()
    }
}

/** The voice error a [SpeechRecognizer] error code stands for. */
private fun voiceErrorOf(error: Int): VoiceState.Error =
    when (error) {
        // A timeout with no speech reads the same as no match. For example, ERROR_SPEECH_TIMEOUT
        // maps to NoMatch, not Generic.
        SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> VoiceState.Error.NoMatch
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_SERVER ->
            VoiceState.Error.Network
        else -> VoiceState.Error.Generic
    }

/**
 * Builds an AssistantViewModel from the application whatever modelClass asks for. The unchecked
 * cast holds only when AssistantViewModel is the class requested.
 */
class AssistantViewModelFactory(
    private val application: Application,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T = AssistantViewModel(application) as T
}
