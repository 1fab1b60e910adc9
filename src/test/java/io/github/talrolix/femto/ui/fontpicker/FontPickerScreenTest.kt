package io.github.talrolix.femto.ui.fontpicker

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.fonts.FontRepository
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.data.fonts.FontSource
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.fonts.FontsStub

@RunWith(RobolectricTestRunner::class)
class FontPickerScreenTest {
    @get:Rule val rule = createComposeRule()
    private val stub = FontsStub(File("/usr/share/fonts/truetype/dejavu"))
    private val port = stub.start()

    @After fun stop() = stub.stop()

    private fun waitFor(text: String, description: Boolean = false) = rule.waitUntil(10_000) {
        (if (description) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text))
            .fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun listsSearchesChoosesAndShowsFailedDownload() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val repo = FontRepository(app, "http://127.0.0.1:$port/", systemFontsDir = File(app.cacheDir, "none"))
        val viewModel = FontPickerViewModel(app, FontSlot.LATIN, repo)
        rule.setContent {
            val state by viewModel.uiState.collectAsState()
            FontPickerScreen(state, viewModel::onAction, onBack = {})
        }
        waitFor("DejaVu Serif")
        rule.onNode(hasSetTextAction()).performTextInput("mono")
        rule.onNodeWithText("DejaVu Serif").assertDoesNotExist()
        rule.onNodeWithText("DejaVu Sans Mono").performClick()
        waitFor(app.getString(R.string.font_picker_selected), description = true)
        assertEquals(FontSource.GoogleFonts("DejaVu Sans Mono"), runBlocking { repo.preferences.selection.first().latin })
        stub.stop()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("serif")
        rule.onNodeWithText("DejaVu Serif").performClick()
        waitFor(app.getString(R.string.font_download_failed))
    }
}
