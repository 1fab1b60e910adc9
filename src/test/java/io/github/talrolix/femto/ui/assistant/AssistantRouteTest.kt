/*
 * Drives the assistant route's voice flow through Robolectric's speech recognizer shadow. It
 * checks the permission request, listening, a recognized query and its hand-off, retry, and a
 * network error, then clicks each option. The screen size is fixed by the Config qualifiers. s
 * reads strings from the activity. recognizer reads the recognizer the shadow reports as latest,
 * so each listen acts on the current one.
 */
package io.github.talrolix.femto.ui.assistant

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.talrolix.femto.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h600dp")
class AssistantRouteTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private fun s(id: Int) = rule.activity.getString(id)

    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @Test
    fun micListensAndShowsQueryOrErrorAndHandsOverOptions() {
        val queries = mutableListOf<String>()
        val options = mutableListOf<AssistantOption>()
        rule.setContent { AssistantRoute(onSubmitQuery = { queries += it }, onLaunchOption = { options += it }) }
        val mic = rule.onNodeWithContentDescription(s(R.string.assistant_voice_mic))

        // Without the permission the mic asks for it and stays idle.
        mic.performClick()
        // The first click only requests RECORD_AUDIO; the idle text shows that listening did not
        // start.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        rule.onNodeWithText(s(R.string.assistant_voice_idle)).assertExists()

        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        mic.performClick()
        rule.onNodeWithText(s(R.string.assistant_voice_listening)).assertExists()
        // The result bundle holds a single candidate, which the route shows as the query.
        recognizer().triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("coffee nearby")) })
        rule.onNodeWithText("coffee nearby").assertExists()
        rule.onNodeWithText(s(R.string.assistant_voice_search)).performClick()
        // Search hands the query to onSubmitQuery.
        assertEquals(listOf("coffee nearby"), queries)

        rule.onNodeWithText(s(R.string.assistant_voice_again)).performClick()
        rule.onNodeWithText(s(R.string.assistant_voice_idle)).assertExists()
        mic.performClick()
        // A network error must map to its own message string.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        rule.onNodeWithText(s(R.string.assistant_voice_error_network)).assertExists()

        listOf(R.string.assistant_option_assistant, R.string.assistant_option_voice_command, R.string.assistant_option_voice_search)
            .forEach { rule.onNodeWithText(s(it)).performClick() }
        // Options are clicked in enum order, so the recorded list must equal
        // AssistantOption.entries exactly.
        assertEquals(AssistantOption.entries, options)
    }
}
