/*
 * Lays out the assistant sheet as one centred column driven only by state.voice: a title, a mic
 * button whose icon flips while listening, a line for the current voice state, a follow-up row
 * after a result or error, and a fixed row of three hand-off buttons. Every tap leaves through a
 * callback, and the composable keeps no state of its own, so the sheet changes only when a new
 * AssistantUiState arrives.
 */
package io.github.talrolix.femto.ui.assistant

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.MicOff
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.voice.VoiceState
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/**
 * The assistant sheet: the mic button and the voice state; a recognised query with its search
 * action; an error with its message; and the three hand-offs to the system's voice apps.
 *
 * @param onMicClick starts or stops listening (the route asks for the microphone first).
 * @param onReset returns to idle for another query.
 * @param onSubmitQuery searches the web for the recognised query.
 * @param onLaunchOption opens the chosen system voice app.
 */
@Composable
fun AssistantScreen(
    state: AssistantUiState,
    onMicClick: () -> Unit,
    onReset: () -> Unit,
    onSubmitQuery: (String) -> Unit,
    onLaunchOption: (AssistantOption) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Copied to a local so the smart casts below, such as reading voice.text, work on a property
    // of another class.
    val voice = state.voice
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(FemtoDimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(R.string.assistant_sheet_title), style = MaterialTheme.typography.titleLarge)
        // The button is sized to the minimum touch target, with a 32 dp icon inside.
        FilledIconButton(onClick = onMicClick, modifier = Modifier.size(FemtoDimens.minTouchTarget)) {
            // MicOff shows while listening, so the same tap stops it; onPrimary tint contrasts
            // with the filled button.
            FemtoIcon(
                imageVector = if (voice is VoiceState.Listening) Lucide.MicOff else Lucide.Mic,
                contentDescription = stringResource(R.string.assistant_voice_mic),
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
        // The when covers every VoiceState, including each Error kind, so a new state fails to
        // compile here until it gets text.
        Text(
            text = when (voice) {
                VoiceState.Idle -> stringResource(R.string.assistant_voice_idle)
                VoiceState.Listening -> stringResource(R.string.assistant_voice_listening)
                is VoiceState.Result -> voice.text
                VoiceState.Error.NoMatch -> stringResource(R.string.assistant_voice_error_no_match)
                VoiceState.Error.Network -> stringResource(R.string.assistant_voice_error_network)
                VoiceState.Error.Generic -> stringResource(R.string.assistant_voice_error_generic)
            },
            textAlign = TextAlign.Center,
            style = if (voice is VoiceState.Result) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.bodyLarge,
        )
        // Idle and Listening show no follow-up row.
        if (voice is VoiceState.Result || voice is VoiceState.Error) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Search needs a recognised text, so errors get only the try-again button.
                if (voice is VoiceState.Result) {
                    // The lambda takes the text of the result shown now, so a later result brings
                    // a new lambda.
                    Button(onClick = { onSubmitQuery(voice.text) }) { Text(stringResource(R.string.assistant_voice_search)) }
                }
                TextButton(onClick = onReset) { Text(stringResource(R.string.assistant_voice_again)) }
            }
        }
        // This label and the three options below show in every voice state.
        Text(
            text = stringResource(R.string.assistant_delegate_label),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
        )
        // Each button maps to exactly one AssistantOption constant.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OptionButton(R.string.assistant_option_assistant) { onLaunchOption(AssistantOption.ASSISTANT) }
            OptionButton(R.string.assistant_option_voice_command) { onLaunchOption(AssistantOption.VOICE_COMMAND) }
            OptionButton(R.string.assistant_option_voice_search) { onLaunchOption(AssistantOption.VOICE_SEARCH) }
        }
    }
}

/**
 * The three hand-offs share this so they look alike.
 */
@Composable
private fun OptionButton(@StringRes label: Int, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(stringResource(label)) }
}
