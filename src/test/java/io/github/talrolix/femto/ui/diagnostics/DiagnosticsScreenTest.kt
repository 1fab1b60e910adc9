/*
 * Tests the diagnostics screen against a real view model made by diagnosticsViewModelFactory, with
 * the Application passed in through creation extras. The test waits until every section has a
 * payload, then checks that the sections follow SectionId.entries order and that any Facts payload
 * is non-empty. It scrolls each section title into view, toggles the problems-only filter and
 * copies the report to the clipboard. Last, it records a rendered map engine and refreshes,
 * expecting the new line to appear in the report.
 */
package io.github.talrolix.femto.ui.diagnostics

import android.app.Application
import android.content.ClipboardManager
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.diagnostics.SectionId
import io.github.talrolix.femto.data.diagnostics.SectionPayload
import io.github.talrolix.femto.data.map.MapRuntimeSignals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The diagnostics sheet's job: every section collected, the filter, refresh and copy. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsScreenTest {
    @get:Rule val rule = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Waits for [condition], running the main looper meanwhile: the collected sections come back on
     * Dispatchers.Main, which Robolectric runs only when idled, and waitUntil alone does not idle it.
     */
    private fun waitUntil(timeoutMillis: Long, condition: () -> Boolean) = rule.waitUntil(timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun collectsEverySectionFiltersProblemsRefreshesAndCopiesTheReport() {
        // The factory reads the Application from APPLICATION_KEY, so the view model can be built
        // without an activity.
        val extras = MutableCreationExtras().apply { set(APPLICATION_KEY, app) }
        val vm = diagnosticsViewModelFactory.create(DiagnosticsViewModel::class.java, extras)
        rule.setContent {
            val state by vm.uiState.collectAsStateWithLifecycle()
            DiagnosticsScreen(uiState = state, onAction = vm::onAction, onBack = {})
        }
        // True once no section lacks a payload; it is reused to wait again after the refresh.
        val collected = { vm.uiState.value.sections.none { it.payload == null } }
        waitUntil(20_000, collected)
        val sections = vm.uiState.value.sections
        assertEquals(SectionId.entries, sections.map { it.id })
        // Payloads that are not Facts pass this check unconditionally.
        assertTrue(sections.all { (it.payload as? SectionPayload.Facts)?.facts?.isNotEmpty() ?: true })
        val list = rule.onNode(hasScrollToNodeAction())
        SectionId.entries.forEach { id ->
            val title = app.getString(titleOf(id))
            // Rows are scrolled into view before the check, since the list may not compose rows
            // that are off-screen.
            list.performScrollToNode(hasText(title))
            rule.onNodeWithText(title).assertExists()
        }
        // The "Package" row is brought on screen so its disappearance under the filter can be
        // observed.
        list.performScrollToNode(hasText("Package"))

        rule.onNodeWithText(app.getString(R.string.diagnostics_problems_only)).performClick()
        // With problems-only on, the "Package" row must be hidden, because it is not a problem.
        rule.onNodeWithText("Package").assertDoesNotExist()
        // The second click turns the filter off again before copying.
        rule.onNodeWithText(app.getString(R.string.diagnostics_problems_only)).performClick()

        rule.onNodeWithText(app.getString(R.string.diagnostics_copy)).performClick()
        // The clipboard is read only after the copied confirmation appears.
        rule.waitUntil(5_000) { rule.onAllNodesWithText(app.getString(R.string.diagnostics_copied)).fetchSemanticsNodes().isNotEmpty() }
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("# APP") && clip.contains("# LOGS"))

        // A new rendered engine is recorded, so the refreshed report has a line that the first
        // collection lacked.
        MapRuntimeSignals.recordRendered("test-engine")
        rule.onNodeWithText(app.getString(R.string.diagnostics_refresh)).performClick()
        waitUntil(20_000) {
            // The wait needs both a full collection and the new line, so a state left over from
            // before the refresh cannot end it.
            collected() && reportLines(vm.uiState.value.sections).any { it.startsWith("Rendered: test-engine") }
        }
        rule.onNodeWithText(app.getString(R.string.diagnostics_copy)).assertExists()
    }
}
