/*
 * Tests the app drawer composable under Robolectric, against a shadow PackageManager that holds
 * only the launcher activities each test registers. Before each test, every launchable activity
 * loses its intent filter and the drawer's DataStore is cleared, so pins, hides and layout choices
 * do not carry over between tests. show registers the given labels as packages app.n0, app.n1 and
 * so on, in argument order, then waits for the first label, or the empty message, before any
 * assertion runs. Order is checked through each label's vertical bounds on screen, and launches
 * through the shadow Application's queue of started activities.
 */
package io.github.talrolix.femto.ui.drawer

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.apps.appDrawerDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Registers a launcher activity `<pkg>.Main` labelled [label] with the shadow PackageManager. */
internal fun registerLauncherApp(context: Context, pkg: String, label: String): ComponentName {
    val pm = shadowOf(context.packageManager)
    val component = ComponentName(pkg, "$pkg.Main")
    pm.addOrUpdateActivity(ActivityInfo().apply { packageName = pkg; name = component.className; nonLocalizedLabel = label; exported = true })
    // The MAIN/LAUNCHER filter puts the activity into the same query that clean() uses to find and
    // strip launchable apps.
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return component
}

@RunWith(RobolectricTestRunner::class)
class AppDrawerTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun clean() {
        // Only the apps a test registers are launchable; the stored choices start empty.
        val pm = context.packageManager
        // The query returns every activity launchable at this point, including any left from an
        // earlier test, and each one loses its filter.
        pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).forEach {
            shadowOf(pm).clearIntentFilterForActivity(ComponentName(it.activityInfo.packageName, it.activityInfo.name))
        }
        // edit suspends, so runBlocking completes the clear before the test composes anything.
        runBlocking { context.appDrawerDataStore.edit { it.clear() } }
    }

    private fun s(id: Int) = context.getString(id)

    /**
     * Each call takes the next intent off the shadow's queue, so repeated calls return started
     * activities in the order they started.
     */
    private fun nextStarted() = shadowOf(context as Application).nextStartedActivity

    private fun show(vararg labels: String) {
        // The package name follows the argument index, which is why the first label always
        // launches app.n0.
        labels.forEachIndexed { i, label -> registerLauncherApp(context, "app.n$i", label) }
        rule.setContent { AppDrawer(onClose = {}) }
        // With no labels, this waits for the empty-list message, and that wait is the whole check
        // in noAppsShowsMessage.
        waitFor(labels.firstOrNull() ?: s(R.string.drawer_no_apps))
    }

    /**
     * Polls for up to 5 s until the presence of a node with this text equals present, so present =
     * false waits for the text to disappear.
     */
    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }

    /**
     * Sorts the labels by their top edge and compares the result with the given order. sortedBy is
     * stable, so grid cells in the same row keep argument order. For example, tops of 10, 50 and
     * 90 for alpha, Mike and Zulu leave the order unchanged and the check passes.
     */
    private fun assertTopDown(vararg labels: String) =
        assertEquals(labels.toList(), labels.sortedBy { top(it) })

    @Test
    fun listsAppsAtoZInGridAndList() {
        // The labels are registered out of order and in mixed case, and the expected order ignores
        // case, so alpha comes before Mike.
        show("Zulu", "alpha", "Mike")
        assertTopDown("alpha", "Mike", "Zulu")
        rule.onNodeWithContentDescription(s(R.string.drawer_display_options)).performClick()
        rule.onNodeWithText(s(R.string.drawer_layout_list)).performClick()
        rule.waitForIdle()
        assertTopDown("alpha", "Mike", "Zulu")
    }

    @Test
    fun railJumpsToLetter() {
        // With one app for each letter, Zulu starts off screen (checked next), and tapping the
        // rail's Z brings it into view.
        show(*"Alpha Bravo Charlie Delta Echo Foxtrot Golf Hotel India Juliett Kilo Lima Mike November Oscar Papa Quebec Romeo Sierra Tango Uniform Victor Whiskey Xray Yankee Zulu".split(" ").toTypedArray())
        assertTrue(rule.onAllNodesWithText("Zulu").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Z").performClick()
        waitFor("Zulu")
    }

    @Test
    fun searchNarrowsAndRanks() {
        show("Arcade", "Scan", "Mike", "Calc")
        // "ca" occurs in Arcade, Scan and Calc but not in Mike. Calc starts with it, so it ranks
        // first, followed by Arcade and Scan in registration order.
        rule.onNode(hasSetTextAction()).performTextInput("ca")
        waitFor("Mike", present = false)
        assertTopDown("Calc", "Arcade", "Scan")
        // The input is appended, so the query becomes "cazz", which matches no app.
        rule.onNode(hasSetTextAction()).performTextInput("zz")
        waitFor(s(R.string.drawer_no_matches))
    }

    @Test
    fun noAppsShowsMessage() {
        show()
    }

    @Test
    fun tapLaunchesActivity() {
        show("Alpha")
        rule.onNodeWithText("Alpha").performClick()
        assertEquals(ComponentName("app.n0", "app.n0.Main"), nextStarted().component)
    }

    @Test
    fun pinAddsToDockAndMoveReorders() {
        show("Alpha", "Bravo")
        longPress("Alpha")
        rule.onNodeWithText(s(R.string.drawer_pin)).performClick()
        longPress("Bravo")
        rule.onNodeWithText(s(R.string.drawer_pin)).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Bravo").fetchSemanticsNodes().isNotEmpty() }
        // The dock icons are found by content description, which keeps them apart from the
        // drawer's text labels.
        fun left(label: String) = rule.onNodeWithContentDescription(label).fetchSemanticsNode().boundsInRoot.left
        assertTrue(left("Alpha") < left("Bravo"))
        rule.onNodeWithContentDescription("Alpha").performTouchInput { longClick() }
        rule.onNodeWithText(s(R.string.drawer_move_right)).performClick()
        // Moving the first pin right swaps the two icons' horizontal order.
        rule.waitUntil(5_000) { left("Bravo") < left("Alpha") }
    }

    @Test
    fun hideRemovesUntilShowHidden() {
        show("Alpha", "Bravo")
        longPress("Alpha")
        rule.onNodeWithText(s(R.string.drawer_hide)).performClick()
        waitFor("Alpha", present = false)
        rule.onNodeWithContentDescription(s(R.string.drawer_display_options)).performClick()
        rule.onNodeWithText(s(R.string.drawer_show_hidden)).performClick()
        waitFor("Alpha")
    }

    @Test
    fun appInfoAndUninstallStartSystemIntents() {
        show("Alpha")
        // Each pair maps a long-press menu item to the intent action it must start, and both
        // intents must carry the package: URI of app.n0.
        for ((item, action) in listOf(R.string.drawer_app_info to Settings.ACTION_APPLICATION_DETAILS_SETTINGS, R.string.drawer_uninstall to Intent.ACTION_DELETE)) {
            longPress("Alpha")
            rule.onNodeWithText(s(item)).performClick()
            val started = nextStarted()
            assertEquals(action, started.action)
            assertEquals(Uri.parse("package:app.n0"), started.data)
        }
    }
}
