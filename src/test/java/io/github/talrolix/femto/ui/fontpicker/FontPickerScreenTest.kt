/*
 * Drives the font picker and the settings Appearance page under Robolectric, with the picker
 * talking to a local font server stub. The stub starts when the test class is constructed and
 * stops after each test. The picker test stops it before composing, so the first load fails, then
 * restarts it on the same port and reopens the picker. Choosing a family writes it to the
 * repository's preferences. The repository's family flow feeds FemtoTheme, so a chosen download
 * becomes the style of on-screen text. The Appearance test seeds a system font directly in
 * FontPreferences, then resets the page.
 */
package io.github.talrolix.femto.ui.fontpicker

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.fonts.FontPreferences
import io.github.talrolix.femto.data.fonts.FontRepository
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.data.fonts.FontSource
import io.github.talrolix.femto.ui.settings.SettingsRoute
import io.github.talrolix.femto.ui.theme.FemtoTheme
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.fonts.FontsStub

@RunWith(RobolectricTestRunner::class)
class FontPickerScreenTest {
    @get:Rule val rule = createComposeRule()
    /**
     * The port is known before any test builds its repository, because the stub starts at
     * construction.
     */
    private val stub = FontsStub(File("/usr/share/fonts/truetype/dejavu"))
    private val port = stub.start()

    @After fun stop() = stub.stop()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Runs the main looper while waiting, where the view models resume after store writes. */
    private fun waitFor(text: String, description: Boolean = false, count: Int = 1) = rule.waitUntil(10_000) {
        // Idling the main looper inside the condition lets queued work run between polls.
        shadowOf(Looper.getMainLooper()).idle()
        (if (description) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text))
            .fetchSemanticsNodes().size >= count
    }

    @Test
    fun listsSearchesChoosesAndShowsFailedDownload() {
        // systemFontsDir points at a cache subdirectory that this test never creates.
        val repo = FontRepository(app, "http://127.0.0.1:$port/", systemFontsDir = File(app.cacheDir, "none"))
        var open by mutableStateOf(true)
        // Stopping the stub before the first composition makes the initial list request hit a
        // closed port.
        stub.stop()
        rule.setContent {
            val family by repo.fontFamily.collectAsState()
            // The route finds this view model under its slot's key.
            viewModel(key = "font-picker-${FontSlot.LATIN}", initializer = { FontPickerViewModel(app, FontSlot.LATIN, repo) })
            FemtoTheme(fontFamily = family) { if (open) FontPickerRoute(FontSlot.LATIN, onBack = {}) }
        }
        waitFor(app.getString(R.string.font_picker_error))
        // Opened again once the server is back, the picker loads the list.
        stub.start(port)
        // waitForIdle between the two writes makes the route really leave composition before it
        // returns, instead of both writes merging into one recomposition.
        open = false
        rule.waitForIdle()
        open = true
        waitFor("DejaVu Serif")
        rule.onNode(hasSetTextAction()).performTextInput("mono")
        rule.onNodeWithText("DejaVu Serif").assertDoesNotExist()
        rule.onNodeWithText("DejaVu Sans Mono").performClick()
        waitFor(app.getString(R.string.font_picker_selected), description = true)
        // The choice is stored under the LATIN slot as a downloaded family named after the tapped
        // row.
        assertEquals(FontSource.GoogleFonts("DejaVu Sans Mono"), runBlocking { repo.preferences.selection.first().latin })
        // The app's text is set in the downloaded family.
        rule.waitUntil(10_000) { repo.fontFamily.value.let { it != null && it != FontFamily.Default } }
        rule.waitForIdle()
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree reaches the text node itself, and GetTextLayoutResult hands over the
        // layout that records the font family actually applied.
        rule.onAllNodesWithText("DejaVu Sans Mono", useUnmergedTree = true).onFirst()
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(repo.fontFamily.value, layouts.single().layoutInput.style.fontFamily)
        // With the server down again, picking another family must show the download failure.
        stub.stop()
        // The field is cleared first because input is appended, so the query is exactly "serif".
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("serif")
        rule.onNodeWithText("DejaVu Serif").performClick()
        waitFor(app.getString(R.string.font_download_failed))
    }

    /** The Appearance page names the chosen font; the page's reset brings back the default label. */
    @Test
    fun appearanceShowsTheChosenFontUntilReset() {
        // The choice is seeded before content is set, so the page reads it on its first load.
        runBlocking { FontPreferences(app).setSource(FontSlot.LATIN, FontSource.SystemFont("DejaVu Serif")) }
        rule.setContent { SettingsRoute({}, {}, {}, {}, {}, {}, {}) }
        rule.onNodeWithContentDescription(
            app.getString(R.string.settings_category_select, app.getString(R.string.settings_section_appearance)),
        ).performClick()
        waitFor("DejaVu Serif")
        rule.onNodeWithContentDescription(app.getString(R.string.settings_reset_section)).performClick()
        rule.onNodeWithText(app.getString(R.string.settings_reset_confirm)).performClick()
        // count = 2 makes the wait end only once the reset slot also shows the default label, even
        // if another spot already showed it.
        waitFor(app.getString(R.string.settings_font_system), count = 2)
        rule.onNodeWithText("DejaVu Serif").assertDoesNotExist()
    }
}
