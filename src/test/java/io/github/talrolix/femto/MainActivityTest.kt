/*
 * Robolectric tests that start the launcher's main activity on a 960×540dp landscape
 * configuration, wait for the home screen, and drive it through semantics. They cover the nav
 * buttons, the settings sheet and its pages, dock edits kept across an activity recreate, and the
 * text scale of a sheet. Started activities are read back from Robolectric's shadow of the
 * activity rather than really launched. Native graphics mode lets the first test draw the window
 * into a bitmap, and every wait stops after 10 seconds.
 */
package io.github.talrolix.femto

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.display.UiScale
import kotlinx.coroutines.flow.first
import io.github.talrolix.femto.data.dock.DockPreferences
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the launcher as Android would and checks the home screen is up; also the README's start
 * command, which leaves a screenshot of the home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    /**
     * The rule launches MainActivity before each test, and rule.activity is that instance.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun text(id: Int) = rule.activity.getString(id)

    /**
     * The settings button's content description marks that the home screen has composed. waitUntil
     * throws if it does not appear within 10 s.
     */
    private fun awaitHome() =
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(text(R.string.nav_settings)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startsOnTheHomeScreen() {
        awaitHome()
        // Haze's blur fallback cannot draw into a bitmap here: take the picture with the blur off.
        runBlocking { DisplayPreferences(rule.activity).setGlassBlurRadius(0) }
        // Lets the UI settle after the preference write before the window is drawn.
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size. createBitmap throws on a zero width or
        // height, so an empty window fails here before the assertion.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test's working directory. mkdirs does nothing if the
        // directory already exists.
        File("target").mkdirs()
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(view.width > 0)
    }

    /** Each nav button ends in its home event: an app category, the system assistant, the settings sheet. */
    @Test
    fun navButtonsStartTheirTargets() {
        awaitHome()
        rule.onNodeWithContentDescription(text(R.string.nav_phone)).performClick()
        rule.waitForIdle()
        // The phone button's intent is expected to carry a selector whose only category is
        // CATEGORY_APP_CONTACTS. nextStartedActivity removes the started intent it returns, so
        // each check reads the start just triggered.
        assertEquals(setOf(Intent.CATEGORY_APP_CONTACTS), shadowOf(rule.activity).nextStartedActivity.selector?.categories)
        rule.onNodeWithContentDescription(text(R.string.nav_assistant)).performClick()
        rule.waitForIdle()
        // The assistant button must start ACTION_ASSIST.
        assertEquals(Intent.ACTION_ASSIST, shadowOf(rule.activity).nextStartedActivity.action)
        rule.onNodeWithContentDescription(text(R.string.nav_settings)).performClick()
        // The sheet counts as open once its title text is in the tree.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        // On this wide screen the first category's page stands beside the rail.
        rule.onNodeWithText(text(R.string.settings_group_theme)).assertExists()
    }

    /** On a narrow screen, picking an interface size keeps the Appearance page open. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    fun interfaceSizeKeepsTheAppearancePage() {
        awaitHome()
        // Invokes the OnClick action directly instead of injecting a touch the way performClick
        // does.
        rule.onNodeWithContentDescription(text(R.string.nav_settings)).performSemanticsAction(SemanticsActions.OnClick)
        // On the narrow screen the Appearance entry must be listed before it can be tapped.
        shown(R.string.settings_section_appearance)
        tap(R.string.settings_section_appearance)
        tap(R.string.settings_ui_scale_large)
        // Polls until the choice is stored. Each check first runs pending main-looper tasks, then
        // reads uiScale from a fresh DisplayPreferences.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { DisplayPreferences(rule.activity).settings.first().uiScale } == UiScale.LARGE
        }
        rule.waitForIdle()
        // The theme group sits on the Appearance page, so finding it shows the page stayed open
        // after the scale change.
        rule.onNodeWithText(text(R.string.settings_group_theme)).assertExists()
    }

    /** A sheet lays its text out at the host's font scale: taller than the same text at 1.0. */
    @Test
    @Config(fontScale = 1.3f)
    fun sheetTextFollowsTheFontScale() {
        awaitHome()
        rule.onNodeWithContentDescription(text(R.string.nav_settings)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree reaches the Text node itself. Its GetTextLayoutResult action adds that
        // node's layout to the list.
        rule.onNodeWithText(text(R.string.settings_title), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // layoutInput holds the text, style and density the sheet actually laid out with.
        val input = layouts.single().layoutInput
        assertEquals(1.3f, input.density.fontScale)
        // Density built from the density alone has a fontScale of 1, so the two layouts differ
        // only in font scale.
        val plain = TextMeasurer(createFontFamilyResolver(rule.activity), Density(input.density.density), input.layoutDirection)
            .measure(input.text, input.style)
        // At a 1.3 scale sp sizes grow, so the sheet's layout must be the taller one.
        assertTrue(layouts.single().size.height > plain.size.height)
    }


    /**
     * Counts nodes in the merged tree whose text equals the resolved string resource.
     */
    private fun count(id: Int) = rule.onAllNodesWithText(text(id)).fetchSemanticsNodes().size

    /**
     * Waits up to 10 s for at least one such node.
     */
    private fun shown(id: Int) = rule.waitUntil(10_000) { count(id) > 0 }

    /**
     * Several nodes can share one text, so the first match takes the click, sent as a semantics
     * action.
     */
    private fun tap(id: Int) = rule.onAllNodesWithText(text(id)).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** A nav item hidden through the dock's edit menu, and the status cluster turned off, stay so after a restart. */
    @Test
    fun dockEditsSurviveARestart() {
        awaitHome()
        // The status cluster is switched off through the store, while the nav item is hidden
        // through the UI.
        runBlocking { DockPreferences(rule.activity).setStatusClusterVisible(false) }
        // A long press on the browser button opens the dock's edit menu.
        rule.onNodeWithContentDescription(text(R.string.nav_browser)).performSemanticsAction(SemanticsActions.OnLongClick)
        tap(R.string.dock_hide)
        // True once neither the browser button nor the Bluetooth-off status icon has any node
        // left.
        val hidden = {
            listOf(R.string.nav_browser, R.string.status_bluetooth_off)
                .all { rule.onAllNodesWithContentDescription(text(it)).fetchSemanticsNodes().isEmpty() }
        }
        rule.waitUntil(10_000, hidden)
        // Runs pending main-looper tasks before the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle()
        // Destroys the activity and builds a new one, on which both edits must show again.
        rule.activityRule.scenario.recreate()
        awaitHome()
        rule.waitUntil(10_000, hidden)
    }

    /** The System rows open the OS pages, the documents, diagnostics and licences. */
    @Test
    fun systemRowsOpenTheirTargets() {
        awaitHome()
        rule.onNodeWithContentDescription(text(R.string.nav_settings)).performClick()
        // Taps a row, then returns the started intent as "action data". The data part prints as
        // null when the intent has none.
        val started = { id: Int ->
            tap(id)
            rule.waitForIdle()
            shadowOf(rule.activity).nextStartedActivity.run { "$action $data" }
        }
        shown(R.string.settings_group_system)
        tap(R.string.settings_group_system)
        // Notification access opens the listener settings with no data URI.
        assertEquals("${Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS} null", started(R.string.settings_open_notification_access))
        // The system settings row opens this app's details page through a package: URI.
        assertEquals(
            "${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:${rule.activity.packageName}",
            started(R.string.settings_open_system_settings),
        )
        // The documents open with ACTION_VIEW. Any http or https address ending in /PRIVACY.md or
        // /TERMS.md passes.
        assertTrue(started(R.string.settings_open_privacy).matches(Regex("${Intent.ACTION_VIEW} http.*/PRIVACY.md")))
        assertTrue(started(R.string.settings_open_terms).matches(Regex("${Intent.ACTION_VIEW} http.*/TERMS.md")))
        tap(R.string.settings_open_diagnostics)
        // The diagnostics page counts as open once the Terms row has left the tree.
        rule.waitUntil(10_000) { count(R.string.settings_open_terms) == 0 }
        // Back returns to the category list, where System must be tapped again to reach the
        // licences row.
        rule.onNodeWithContentDescription(text(R.string.settings_back)).performSemanticsAction(SemanticsActions.OnClick)
        shown(R.string.settings_group_system)
        tap(R.string.settings_group_system)
        tap(R.string.settings_open_licenses)
        shown(R.string.licenses_title)
    }
}
