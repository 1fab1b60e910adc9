/*
 * Renders HomeScreen on a 1280×800 dp screen, with its inputs held in Compose state fields.
 * Assigning state, settings or panels after show recomposes the screen in place, with no second
 * setContent. Actions from the screen are only appended to a list, so tests assert which
 * HomeAction a tap produces without any view model behind it. Each test adjusts the fields, calls
 * show once, and finds nodes by content description, text or test tag.
 */
package io.github.talrolix.femto.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.data.display.ClockSetting
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.dock.DockStatusId
import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.data.weather.SunTimes
import io.github.talrolix.femto.data.weather.WeatherCondition
import io.github.talrolix.femto.data.weather.WeatherSnapshot
import io.github.talrolix.femto.ui.home.components.DockConfig
import io.github.talrolix.femto.ui.home.components.GlassConfig
import io.github.talrolix.femto.ui.home.components.MapConfig
import io.github.talrolix.femto.ui.home.components.PanelVisibility
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.locale.TemperatureUnit
import java.time.Instant
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home screen's jobs, shown through [HomeScreen] with a recording action handler, on a car-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class HomeScreenTest {
    /**
     * An activity-backed rule gives access to the window's decor view, which the scrim test draws
     * into a bitmap.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val actions = mutableListOf<HomeAction>()
    private var state by mutableStateOf(HomeUiState.initial)
    /**
     * The 24-hour default makes a plain show() render HH:mm.
     */
    private var settings by mutableStateOf(DisplaySettings.default.copy(clock = ClockSetting.TWENTY_FOUR_HOUR))
    private var panels by mutableStateOf(PanelVisibility())

    private fun show(
        dock: DockConfig = DockConfig(),
        unit: SpeedUnit = SpeedUnit.KILOMETERS_PER_HOUR,
    ) = rule.setContent {
        HomeScreen(
            uiState = state,
            autoShowPermission = false,
            preciseLocationGranted = true,
            speedUnit = unit,
            temperatureUnit = TemperatureUnit.CELSIUS,
            mapConfig = MapConfig(),
            panelVisibility = panels,
            // No blur: Haze's fallback blur does not run under Robolectric.
            panelGlassConfig = GlassConfig(blurRadius = 0),
            actionHandler = { actions += it },
            settings = settings,
            dockConfig = dock,
        )
    }

    /**
     * Reads the first Text semantics value of the node tagged as the clock.
     */
    private fun clockText() = rule.onNodeWithTag(HOME_CLOCK_TAG).fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    @Test
    fun dockSitsAtItsEdgeWithTheVisibleItems() {
        settings = settings.copy(dockPosition = DockPosition.LEFT)
        show(dock = DockConfig(navHidden = setOf(DockNavId.PHONE), statusHidden = setOf(DockStatusId.WIFI)))
        val button = rule.onNodeWithContentDescription("Settings").assertIsDisplayed().fetchSemanticsNode()
        // The Settings button's left edge must lie within 80 dp of the root's left edge, converted
        // to pixels via the rule's density.
        assertTrue(button.boundsInRoot.left < with(rule.density) { 80.dp.toPx() })
        rule.onNodeWithContentDescription("Apps").assertIsDisplayed()
        rule.onNodeWithContentDescription("Phone").assertDoesNotExist()
        // Only the listed ids are hidden, so the Bluetooth status still shows.
        rule.onNodeWithContentDescription("Bluetooth off").assertIsDisplayed()
        rule.onNodeWithContentDescription("Wi-Fi not connected").assertDoesNotExist()
    }

    @Test
    fun clockFollowsTheClockSetting() {
        show()
        assertTrue(clockText(), Regex("\\d{2}:\\d{2}").matches(clockText()))
        // The first two characters are the hour of the device's current local time.
        assertEquals(LocalTime.now().hour, clockText().take(2).toInt())
        // Drawn in the theme's on-background colour, not the default black.
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithTag(HOME_CLOCK_TAG).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(lightColorScheme().onBackground, layouts.single().layoutInput.style.color)
        // Switching to 12-hour recomposes the clock, and waitForIdle lets that finish before
        // reading it again.
        settings = settings.copy(clock = ClockSetting.TWELVE_HOUR)
        rule.waitForIdle()
        assertTrue(clockText(), Regex("\\d{1,2}:\\d{2} (AM|PM)").matches(clockText()))
    }

    @Test
    fun panelSettingsPickTheCardsAndTheWeatherCardReads() {
        // 21.4 °C shows as "21°", SUNNY as "Sunny", and the two sun times in 24-hour form.
        state =
            state.copy(
                weather =
                    WeatherSnapshot(
                        Instant.now(), 21.4, "clearsky_day", WeatherCondition.SUNNY, 24.0, 12.0, null, null, null, null, null, null,
                        SunTimes(LocalTime.of(6, 5), LocalTime.of(20, 40)), emptyList(), null,
                    ),
            )
        show()
        rule.onNodeWithText("21°").assertIsDisplayed()
        rule.onNodeWithText("Sunny").assertIsDisplayed()
        rule.onNodeWithText("Sunrise 06:05 · Sunset 20:40").assertIsDisplayed()
        panels = PanelVisibility(weather = false)
        rule.onNodeWithText("Sunny").assertDoesNotExist()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun navButtonsBecomeActionsAndAppsOpensTheDrawerSlot() {
        show()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithContentDescription("Assistant").performClick()
        // Actions are recorded in tap order.
        assertEquals(listOf(HomeAction.Nav(DockNavId.SETTINGS), HomeAction.Nav(DockNavId.ASSISTANT)), actions)
        rule.onNodeWithContentDescription("Apps").performClick()
        // The drawer lies on a surface of its own, not on the bare scrim.
        val scrim = rule.onNodeWithTag(HOME_SCRIM_TAG).fetchSemanticsNode().boundsInRoot
        val view = rule.activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Compares a pixel 4 px inside the scrim's top-left corner with one 60 px above its bottom
        // centre, so the check passes only when something other than the scrim is drawn at one of
        // them.
        assertNotEquals(image.getPixel(scrim.left.toInt() + 4, scrim.top.toInt() + 4), image.getPixel(scrim.center.x.toInt(), scrim.bottom.toInt() - 60))
        // Tapping the scrim's top-left corner closes the drawer, and Apps added no action, so two
        // actions remain.
        rule.onNodeWithTag(HOME_SCRIM_TAG).assertExists().performTouchInput { click(topLeft) }
        rule.onNodeWithTag(HOME_SCRIM_TAG).assertDoesNotExist()
        assertEquals(2, actions.size)
    }

    @Test
    fun tripCardReadsInTheChosenUnitAndResets() {
        // 10 m/s is about 22.4 mph, shown as "22 mph"; 5 m/s is about 11.2, shown as "11 mph";
        // 1500 m is about 0.93 mi, shown as "0.9 mi".
        state = state.copy(trip = TripState(distanceMeters = 1500.0, currentSpeedMps = 10.0, avgSpeedMps = 5.0, startedAtMs = 0L))
        show(unit = SpeedUnit.MILES_PER_HOUR)
        rule.onNodeWithText("22 mph").assertIsDisplayed()
        rule.onNodeWithText("0.9 mi").assertIsDisplayed()
        rule.onNodeWithText("11 mph").assertIsDisplayed()
        rule.onNodeWithContentDescription("Reset trip").performClick()
        // The screen only reports the reset; it clears nothing itself.
        assertEquals(listOf<HomeAction>(HomeAction.ResetTrip), actions)
    }

    @Test
    fun settingsButtonCarriesTheBadgeOnlyWhileAnUpdateIsOffered() {
        state = state.copy(updateBadge = true)
        show()
        rule.onNodeWithContentDescription("Update available").assertIsDisplayed()
        state = state.copy(updateBadge = false)
        rule.onNodeWithContentDescription("Update available").assertDoesNotExist()
    }
}
