/*
 * Builds a real [SettingsViewModel] from its factory over the application context. Its effects are
 * checked by reading the display, location and dock preference stores again after actions. [act]
 * runs each performAction in turn and blocks until it returns, so a read that follows sees the
 * result. The view model lives in a private [ViewModelStore] that is cleared after every test.
 * Main-looper work is pumped by hand through Robolectric's looper shadow, and location requests
 * are watched through the LocationManager shadow.
 */
package io.github.talrolix.femto.ui.settings

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.ClockSetting
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.SettingsSectionId
import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.ThemeMode
import io.github.talrolix.femto.data.dock.DockPreferences
import io.github.talrolix.femto.data.location.LocationGraph
import io.github.talrolix.femto.data.location.LocationQualitySetting
import io.github.talrolix.femto.data.location.LocationSettings
import io.github.talrolix.femto.ui.settings.components.LocationSection
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings jobs against the real stores, through [SettingsRoute] and [SettingsViewModel]. */
@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    @get:Rule val rule = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = ViewModelStore()
    /**
     * Created on first use inside [store], so [clearViewModel] reaches the same instance the test
     * used.
     */
    private val vm by lazy { ViewModelProvider.create(store, SettingsViewModelFactory(app))[SettingsViewModel::class] }

    /** Clears the view model, so its collectors don't outlive this test's application. */
    @After
    fun clearViewModel() = store.clear()

    /** A fresh read of the stores, as after a restart. */
    private fun display() = runBlocking { DisplayPreferences(app).settings.first() }

    /**
     * Does for the location settings, held by the LocationGraph instance for this application,
     * what [display] does for display settings.
     */
    private fun location() = runBlocking { LocationGraph.get(app).preferences.settings.first() }

    /**
     * The actions run one after another, in the order given, each inside a single runBlocking.
     */
    private fun act(vararg actions: SettingsAction) = runBlocking { actions.forEach { vm.performAction(it) } }

    @Test
    fun controlsChangeTheStoredSettingsThatTheAppShows() {
        // Starting from defaults lets the expected result be written as changes to
        // DisplaySettings.default.
        act(SettingsAction.ResetToDefaults)
        rule.setContent {
            // The seven navigation callbacks are no-ops; only stored settings are checked.
            SettingsRoute({}, {}, {}, {}, {}, {}, {})
        }
        // Opens a category from the rail and clicks the first node showing each label, scrolled
        // into view first. It then goes back to the rail so the next category can be opened.
        fun pick(category: Int, vararg labels: Int) {
            rule.onNodeWithContentDescription(app.getString(R.string.settings_category_select, app.getString(category)))
                .performClick()
            labels.forEach { rule.onAllNodesWithText(app.getString(it))[0].performScrollTo().performClick() }
            rule.onNodeWithContentDescription(app.getString(R.string.settings_category_back)).performClick()
        }
        pick(R.string.settings_section_appearance, R.string.settings_theme_dark, R.string.settings_accent_teal)
        pick(R.string.settings_section_units, R.string.settings_speed_mi, R.string.settings_clock_24)
        pick(R.string.settings_section_screen, R.string.settings_dock_left)
        pick(R.string.settings_section_map, R.string.settings_group_map_north_up)
        pick(R.string.settings_section_panels, R.string.settings_group_panel_weather)
        pick(R.string.settings_section_location, R.string.settings_location_quality_low)
        // North-up and weather are toggles, so one click flips their default value instead of
        // setting a fixed one.
        val default = DisplaySettings.default
        val expected = default.copy(
            themeMode = ThemeMode.DARK,
            accentColor = AccentColor.TEAL,
            speedUnit = SpeedUnitSetting.MILES,
            clock = ClockSetting.TWENTY_FOUR_HOUR,
            dockPosition = DockPosition.LEFT,
            mapNorthUp = !default.mapNorthUp,
            showWeather = !default.showWeather,
        )
        // The view model resumes on the main looper after each store write: let it run while waiting.
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Location quality lives in a separate store, so it is polled alongside the display
            // settings.
            display() == expected && location().quality == LocationQualitySetting.LOW
        }
        assertEquals(expected, display())
    }

    @Test
    fun savingAGoogleMapsKeyTrimsItAndSwitchesTheBackendWhileClearingKeepsIt() {
        // The key "  key-123 \n" is stored trimmed as "key-123". Saving it also moves the backend
        // from OSM to GOOGLEMAPS.
        act(SettingsAction.SetMapBackend(MapBackend.OSM), SettingsAction.SaveGoogleMapsKey("  key-123 \n"))
        assertEquals("key-123" to MapBackend.GOOGLEMAPS, display().let { it.googleMapsApiKey to it.mapBackend })
        act(SettingsAction.ClearGoogleMapsKey)
        // Clearing empties the key but leaves the backend on GOOGLEMAPS.
        assertEquals("" to MapBackend.GOOGLEMAPS, display().let { it.googleMapsApiKey to it.mapBackend })
    }

    @Test
    fun aSectionResetClearsOnlyItsSectionAndResetAllSparesTheDock() {
        // Changes values across three stores, then resets only the units section. Speed returns to
        // its default, while the dark theme and LOW location quality remain.
        act(
            SettingsAction.SetThemeMode(ThemeMode.DARK),
            SettingsAction.SetSpeedUnit(SpeedUnitSetting.MILES),
            SettingsAction.SetLocationQuality(LocationQualitySetting.LOW),
            SettingsAction.SetDockStatusVisible(false),
            SettingsAction.ResetSection(SettingsSectionId.UNITS),
        )
        assertEquals(DisplaySettings.default.speedUnit to ThemeMode.DARK, display().let { it.speedUnit to it.themeMode })
        assertEquals(LocationQualitySetting.LOW, location().quality)
        // Resetting the location section restores quality and leaves the display store's dark
        // theme alone.
        act(SettingsAction.ResetSection(SettingsSectionId.LOCATION))
        assertEquals(LocationSettings.default.quality to ThemeMode.DARK, location().quality to display().themeMode)
        // A full reset restores the theme but leaves the hidden dock status at false. Only
        // ResetDock brings it back to true.
        act(SettingsAction.ResetToDefaults)
        // Reads the dock store again on each call, so the value before and after ResetDock can be
        // compared.
        val dockVisible = { runBlocking { DockPreferences(app).statusClusterVisible.first() } }
        assertEquals(DisplaySettings.default.themeMode to false, display().themeMode to dockVisible())
        act(SettingsAction.ResetDock)
        assertEquals(true, dockVisible())
    }

    /** Location is asked for only while a screen collects the state, not for the view model's life. */
    @Test
    fun locationUpdatesStopOnceNoScreenCollects() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // A collector on the main dispatcher stands in for a screen. Cancelling it is the only
        // change before the second wait.
        val screen = CoroutineScope(Dispatchers.Main).launch { vm.uiState.collect {} }
        // Pumps the main looper until some location listener is registered with the shadowed
        // manager.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); manager.locationUpdateListeners.isNotEmpty() }
        screen.cancel()
        rule.waitUntil(5_000) {
            // Each poll moves the main looper's clock forward 6 s, so delayed work runs. A plain
            // idle() only runs work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            manager.locationUpdateListeners.isEmpty()
        }
    }

    @Test
    fun exportWritesTheTrackFileAndShowsTheCount() {
        // Clearing first makes the export hold just the two fixes recorded below.
        act(SettingsAction.ClearTrackHistory)
        runBlocking {
            // Records two fixes, at 48.1 and 48.2 latitude, with times 1 000 ms and 2 000 ms, both
            // under trip 1.
            listOf(48.1, 48.2).forEachIndexed { i, lat ->
                val fix = Location("gps").apply { latitude = lat; longitude = 11.5; time = 1_000L * (i + 1) }
                LocationGraph.get(app).trackLog.record(fix, tripId = 1)
            }
        }
        val file = File(app.cacheDir, "export.gpx")
        // Exports to a file Uri in the cache. The state must report Done(2), and the file must
        // hold two trkpt elements, one per fix.
        act(SettingsAction.ExportTrackLog(Uri.fromFile(file)))
        assertEquals(TrackExportState.Done(2), vm.trackExportState.value)
        assertEquals(2, Regex("<trkpt").findAll(file.readText()).count())
        // Renders LocationSection alone with that export state to check the plural message for a
        // count of 2.
        rule.setContent { LocationSection(SettingsUiState.initial.copy(trackExport = vm.trackExportState.value), {}) }
        rule.onNodeWithText(app.resources.getQuantityString(R.plurals.settings_track_export_done, 2, 2)).assertExists()
    }
}
