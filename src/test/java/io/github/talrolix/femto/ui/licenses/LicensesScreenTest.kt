/*
 * Drives the licences route under Robolectric. It waits for the library list to load, opens one
 * library's licence text, closes it with the platform OK label, and then presses back. The test
 * passes only if the onBack callback the test supplies has run.
 */
package io.github.talrolix.femto.ui.licenses

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicensesScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun listsLibrariesOpensLicenceTextAndGoesBack() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // Set by the onBack lambda below. It stays false unless the back control actually calls
        // it.
        var back = false
        rule.setContent { LicensesRoute(onBack = { back = true }) }
        val terms = "TERMS AND CONDITIONS FOR USE"
        // The list shows up asynchronously, so the test polls for up to 5 s until the "Activity"
        // row exists. Clicking before then would find no node.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Activity").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Activity").performClick()
        // Matched as a substring because the shown node holds more text than this heading.
        rule.onNodeWithText(terms, substring = true).assertExists()
        rule.onNodeWithText(context.getString(android.R.string.ok)).performClick()
        // The same heading must now be gone, which shows that OK closed the licence text rather
        // than leaving it behind.
        rule.onNodeWithText(terms, substring = true).assertDoesNotExist()
        // The back control is found by its content description, read from resources so it matches
        // the running locale.
        rule.onNodeWithContentDescription(context.getString(R.string.settings_back)).performClick()
        assertTrue(back)
    }
}
