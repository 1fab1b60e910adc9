/*
 * Renders the stateless settings screen from a fixed ui state and records every emitted action in
 * [actions], so no store is involved. Tests marked with the w1000dp-h700dp qualifier get a wide
 * screen, where the category rail stays beside the open page. The other tests use the default
 * configuration, where opening a category replaces the rail and a back control returns to it. Each
 * category's page is recognised by the marker string paired with it in [marks].
 */
package io.github.talrolix.femto.ui.settings

import android.content.Context
import android.text.format.Formatter
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.SettingsSectionId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings browser and its section reset, through [SettingsScreen]. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Actions are appended in the order the screen emits them. JUnit builds a new test object for
     * each test method, so this list starts empty every time.
     */
    private val actions = mutableListOf<SettingsAction>()

    /** A control that only the category's page shows. */
    private val marks = mapOf(
        SettingsCategoryId.APPEARANCE to R.string.settings_group_theme,
        SettingsCategoryId.SCREEN to R.string.settings_group_fullscreen,
        SettingsCategoryId.UNITS to R.string.settings_group_speed,
        SettingsCategoryId.MAP to R.string.settings_map_backend,
        SettingsCategoryId.LOCATION to R.string.settings_group_location_quality,
        SettingsCategoryId.PANELS to R.string.settings_visible_calendars,
        SettingsCategoryId.UPDATES to R.string.settings_updates_check,
        SettingsCategoryId.SYSTEM to R.string.settings_open_diagnostics,
    )

    /**
     * All callbacks except onAction are no-ops, so navigation requests leave no trace. Only
     * actions can be asserted.
     */
    private fun show(uiState: SettingsUiState = SettingsUiState.initial) = rule.setContent {
        SettingsScreen(
            uiState = uiState,
            onAction = { actions += it },
            onBack = {},
            onOpenNotificationAccess = {},
            onOpenSystemSettings = {},
            onOpenFontPicker = {},
            onOpenDiagnostics = {},
            onOpenLicenses = {},
            onOpenDocument = {},
        )
    }

    /**
     * Finds a rail row by its content description, which is the category-select template filled
     * with that category's title.
     */
    private fun railRow(id: SettingsCategoryId) = rule
        .onNodeWithContentDescription(context.getString(R.string.settings_category_select, context.getString(id.titleRes)))

    /** The rail scrolls: a row below the fold is scrolled to before the click, as a driver would. */
    private fun open(id: SettingsCategoryId) = railRow(id).performScrollTo().performClick()

    /**
     * Resolves a string resource and matches it as the exact visible text of one node.
     */
    private fun text(id: Int) = rule.onNodeWithText(context.getString(id))

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    fun wideLayoutShowsTheRailBesideEachCategory() {
        show()
        marks.forEach { (id, mark) ->
            open(id)
            text(mark).assertExists()
            // After each open, every rail row must still exist. This proves the wide layout never
            // swaps the rail out for the page.
            marks.keys.forEach { railRow(it).assertExists() }
        }
    }

    @Test
    fun narrowLayoutStepsFromTheRailIntoEachCategoryAndBack() {
        show()
        // Each category's marker must be absent while only the rail shows. Once the category is
        // open, its rail row must be gone. Back then returns to the rail so the next category's
        // row can be found.
        marks.forEach { (id, mark) ->
            text(mark).assertDoesNotExist()
            open(id)
            text(mark).assertExists()
            railRow(id).assertDoesNotExist()
            rule.onNodeWithContentDescription(context.getString(R.string.settings_category_back)).performClick()
        }
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    fun sectionResetAsksFirstThenResetsThatSection() {
        show()
        open(SettingsCategoryId.UNITS)
        // Pressing reset only opens a confirmation. The empty list on the next check shows that
        // nothing is emitted until the user confirms.
        rule.onNodeWithContentDescription(context.getString(R.string.settings_reset_section)).performClick()
        text(R.string.settings_reset_section_confirm_title).assertExists()
        assertEquals(emptyList<SettingsAction>(), actions)
        text(R.string.settings_reset_confirm).performClick()
        // Confirming emits exactly one action, scoped to the units section.
        assertEquals(listOf<SettingsAction>(SettingsAction.ResetSection(SettingsSectionId.UNITS)), actions)

        open(SettingsCategoryId.SYSTEM)
        // The full reset entry is scrolled into view before the click, because it lies on a
        // scrolling page.
        text(R.string.settings_reset_to_defaults).performScrollTo().performClick()
        text(R.string.settings_cancel).performClick()
        // Cancel closes the dialog without emitting anything, so the list still holds only the
        // earlier section reset.
        assertEquals(1, actions.size)
        text(R.string.settings_reset_to_defaults).performClick()
        text(R.string.settings_reset_confirm).performClick()
        assertEquals(SettingsAction.ResetToDefaults, actions.last())
    }

    @Test
    fun updatesShowTheOfferedVersionWithItsSize() {
        val offered = AvailableVersion.Offered("2.0", 7_500_000)
        // Only the updates' availableVersion differs from the initial state, so any new text on
        // the updates page comes from the offer.
        show(SettingsUiState.initial.copy(updates = UpdatesUiState.Initial.copy(availableVersion = offered)))
        open(SettingsCategoryId.UPDATES)
        // The expected size is formatted with the same platform Formatter and context as the
        // screen. That way 7_500_000 bytes renders identically on both sides, whatever the
        // locale's rounding.
        val size = Formatter.formatShortFileSize(context, offered.size)
        rule.onNodeWithText(context.getString(R.string.settings_updates_available_summary, "2.0", size)).assertExists()
    }
}
