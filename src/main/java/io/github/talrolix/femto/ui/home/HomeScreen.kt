/*
 * Lays out the home screen: the map as the blur source, the card column on the driver's side, the
 * dock on a chosen edge, and at most one full-size panel above them. Five boolean states, one per
 * panel, live here. The open function sets exactly one of them true, and dismissOpenPanel clears
 * them all. Effects from the components are keyed on the drawer flag and on whether each panel
 * still has data. While any flag is true, a dimming scrim covers the map area and closes the panel
 * on tap. The dock's Apps action toggles the drawer locally; every other action goes to
 * actionHandler.
 */
package io.github.talrolix.femto.ui.home

import android.Manifest
import android.text.format.DateFormat
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.ClockSetting
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.display.DriverSide
import io.github.talrolix.femto.data.dock.DockNavId
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.ui.drawer.AppDrawer
import io.github.talrolix.femto.ui.home.components.AppsExpandedCollapseEffect
import io.github.talrolix.femto.ui.home.components.CalendarCard
import io.github.talrolix.femto.ui.home.components.CalendarCollapseEffect
import io.github.talrolix.femto.ui.home.components.DashboardDock
import io.github.talrolix.femto.ui.home.components.DismissOpenPanelTapHandler
import io.github.talrolix.femto.ui.home.components.DockConfig
import io.github.talrolix.femto.ui.home.components.GlassConfig
import io.github.talrolix.femto.ui.home.components.glassChrome
import io.github.talrolix.femto.ui.home.components.MapConfig
import io.github.talrolix.femto.ui.home.components.MapPanel
import io.github.talrolix.femto.ui.home.components.MusicCard
import io.github.talrolix.femto.ui.home.components.NowPlayingCollapseEffect
import io.github.talrolix.femto.ui.home.components.PanelVisibility
import io.github.talrolix.femto.ui.home.components.TripCard
import io.github.talrolix.femto.ui.home.components.TripPanel
import io.github.talrolix.femto.ui.home.components.WeatherCard
import io.github.talrolix.femto.ui.home.components.WeatherCollapseEffect
import io.github.talrolix.femto.ui.home.components.WeatherPanel
import io.github.talrolix.femto.ui.home.components.clockTimeFormatter
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.locale.TemperatureUnit
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.glanceBody
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

internal const val HOME_CLOCK_TAG = "home-clock"

/** Test tag of the scrim behind an open panel; a tap on it closes the panel. */
internal const val HOME_SCRIM_TAG = "home-scrim"

/**
 * The home screen: the map under glass cards (clock and address, trip, weather, music, calendar,
 * on the driver's side) and the dock at its edge. A card or the dock's Apps button opens its
 * panel over the screen, one at a time; a tap beside the open panel closes it. Actions go to
 * [actionHandler].
 */
@Suppress("LongParameterList")
@Composable
internal fun HomeScreen(
    uiState: HomeUiState,
    autoShowPermission: Boolean,
    preciseLocationGranted: Boolean,
    speedUnit: SpeedUnit,
    temperatureUnit: TemperatureUnit,
    mapConfig: MapConfig,
    panelVisibility: PanelVisibility,
    panelGlassConfig: GlassConfig,
    actionHandler: (HomeAction) -> Unit,
    settings: DisplaySettings = DisplaySettings.default,
    dockConfig: DockConfig = DockConfig(),
    modifier: Modifier = Modifier,
) {
    val hazeState = rememberHazeState()
    val context = LocalContext.current
    val is24Hour =
        when (settings.clock) {
            // AUTO follows the device's 12- or 24-hour setting, read at composition time. The
            // other two values force one form whatever the device says.
            ClockSetting.AUTO -> DateFormat.is24HourFormat(context)
            ClockSetting.TWELVE_HOUR -> false
            ClockSetting.TWENTY_FOUR_HOUR -> true
        }

    // The flags use plain remember, not saved state, so every panel starts closed whenever
    // HomeScreen enters composition anew.
    val appsExpanded = remember { mutableStateOf(false) }
    val nowPlayingExpanded = remember { mutableStateOf(false) }
    val calendarExpanded = remember { mutableStateOf(false) }
    val weatherExpanded = remember { mutableStateOf(false) }
    val tripExpanded = remember { mutableStateOf(false) }
    // Every panel flag must be listed here: open, dismissOpenPanel and the scrim check act only on
    // this list, so a flag left out could stay open beside another panel.
    val slots = listOf(appsExpanded, nowPlayingExpanded, calendarExpanded, weatherExpanded, tripExpanded)
    // A panel counts as available only if its card is enabled and has data. For music, that means
    // the Playing state; every other music state counts as unavailable.
    val hasNowPlaying = panelVisibility.music && uiState.music is MusicCardState.Playing
    val hasCalendar = panelVisibility.calendar && uiState.calendar != null
    val hasWeather = panelVisibility.weather && uiState.weather != null
    // Each LaunchedEffect restarts whenever its key changes: for the drawer, its open flag; for
    // the others, the availability computed above.
    LaunchedEffect(appsExpanded.value, block = AppsExpandedCollapseEffect(appsExpanded, nowPlayingExpanded, calendarExpanded, weatherExpanded, tripExpanded))
    LaunchedEffect(hasNowPlaying, block = NowPlayingCollapseEffect(hasNowPlaying, nowPlayingExpanded))
    LaunchedEffect(hasCalendar, block = CalendarCollapseEffect(hasCalendar, calendarExpanded))
    LaunchedEffect(hasWeather, block = WeatherCollapseEffect(hasWeather, weatherExpanded))
    // Opening a slot closes the others, so one panel is open at a time.
    val open = { slot: MutableState<Boolean> -> slots.forEach { it.value = it === slot } }
    // Closes whatever is open. The scrim tap, the drawer, the trip and music panels, and the open
    // calendar card's expand all use it.
    val dismissOpenPanel = { slots.forEach { it.value = false } }
    // The comparison relies on data-class equality, so any Nav carrying APPS matches. Apps sets
    // only its own flag, unlike open. The dock lies outside the scrim, so Apps can be tapped while
    // another panel is open; the when below then shows the drawer first.
    val onAction = { action: HomeAction ->
        // Apps opens (or closes) the drawer slot here; every other action goes to the handler.
        if (action == HomeAction.Nav(DockNavId.APPS)) appsExpanded.value = !appsExpanded.value else actionHandler(action)
    }

    // The map area is written as a RowScope lambda, so its weight of 1 takes the width left beside
    // a side dock. Wrapped in a weighted Row, it takes the height left by a top or bottom dock.
    val content: @Composable RowScope.() -> Unit = {
        Box(Modifier.weight(1f).fillMaxHeight()) {
            // Only the map is the haze source: the cards, the panels and the dock draw their glass
            // from what is drawn inside this box, through hazeState.
            Box(Modifier.fillMaxSize().hazeSource(hazeState)) {
                MapPanel(
                    config = mapConfig,
                    location = uiState.location,
                    onZoom = { actionHandler(HomeAction.MapZoom(it)) },
                    onToggleNorthUp = { actionHandler(HomeAction.MapToggleNorthUp) },
                    modifier = Modifier.fillMaxSize(),
                    // The map controls stand on the side away from the cards.
                    controlsAlignment = if (settings.driverSide == DriverSide.LEFT) Alignment.TopEnd else Alignment.TopStart,
                )
            }
            // The prompt is drawn above the map but below the cards and the scrim. It goes away
            // once the activity passes in a precise grant.
            if (!preciseLocationGranted) LocationPermissionPrompt(autoShowPermission, Modifier.align(Alignment.TopCenter))
            Row(Modifier.fillMaxSize().padding(FemtoDimens.overlayPaddingHorizontal)) {
                val cards: @Composable () -> Unit = {
                    HomeCards(
                        uiState = uiState,
                        is24Hour = is24Hour,
                        showSeconds = settings.showClockSeconds,
                        speedUnit = speedUnit,
                        temperatureUnit = temperatureUnit,
                        panelVisibility = panelVisibility,
                        settings = settings,
                        hazeState = hazeState,
                        glass = panelGlassConfig,
                        onAction = onAction,
                        onOpen = open,
                        slots = OpenSlots(nowPlayingExpanded, calendarExpanded, weatherExpanded, tripExpanded),
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                // The cards take one third of the map area's width, weight 1 against a spacer of
                // weight 2. On a 900 dp wide area, less padding, that gives about 300 dp on the
                // driver's side.
                if (settings.driverSide == DriverSide.LEFT) {
                    cards()
                    Spacer(Modifier.weight(2f))
                } else {
                    Spacer(Modifier.weight(2f))
                    cards()
                }
            }
            // The scrim and the panel come after the cards in this Box, so they draw over them and
            // receive their touches first.
            if (slots.any { it.value }) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .testTag(HOME_SCRIM_TAG)
                        .background(Color.Black.copy(alpha = 0.4f))
                        .pointerInput(Unit, DismissOpenPanelTapHandler(dismissOpenPanel)),
                )
                Box(Modifier.fillMaxSize().padding(FemtoDimens.screenPadding)) {
                    val panelModifier = Modifier.fillMaxSize()
                    // The flags are checked in this order, so if two are true at once, only the
                    // first one's panel shows.
                    when {
                        appsExpanded.value ->
                            AppDrawer(dismissOpenPanel, panelModifier.glassChrome(MaterialTheme.shapes.large, hazeState, panelGlassConfig))
                        nowPlayingExpanded.value ->
                            MusicPanel(uiState, settings, hazeState, panelGlassConfig, onAction, dismissOpenPanel, panelModifier)
                        // The open calendar reuses the card at full height, and its expand closes
                        // the panel. The button below it asks the handler to open the calendar
                        // app.
                        calendarExpanded.value ->
                            Column(panelModifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                CalendarCard(
                                    snapshot = uiState.calendar,
                                    is24Hour = is24Hour,
                                    onExpand = dismissOpenPanel,
                                    modifier = Modifier.weight(1f).fillMaxWidth(),
                                    hazeState = hazeState,
                                    glassConfig = panelGlassConfig,
                                    motionTier = settings.motionTier,
                                )
                                Button(onClick = { actionHandler(HomeAction.OpenCalendarApp) }, modifier = Modifier.align(Alignment.End)) {
                                    Text(stringResource(R.string.calendar_open_app))
                                }
                            }
                        // If the weather turns null while its panel is open, only the scrim shows
                        // until the flag is cleared.
                        weatherExpanded.value ->
                            uiState.weather?.let {
                                WeatherPanel(
                                    snapshot = it,
                                    unit = temperatureUnit,
                                    is24Hour = is24Hour,
                                    onAttribution = { actionHandler(HomeAction.OpenLicenses) },
                                    hazeState = hazeState,
                                    glassConfig = panelGlassConfig,
                                    modifier = panelModifier,
                                )
                            }
                        tripExpanded.value -> TripPanel(onClose = dismissOpenPanel, speedUnit = speedUnit, settled = true, modifier = panelModifier)
                    }
                }
            }
        }
    }
    // The dock is built once and placed before or after the content, depending on its edge.
    val dock: @Composable () -> Unit = {
        DashboardDock(
            status = uiState.systemStatus,
            onAction = onAction,
            updatesFlagged = uiState.updateBadge,
            position = settings.dockPosition,
            config = dockConfig,
            width = settings.dockWidth,
            hazeState = hazeState,
            glassConfig = panelGlassConfig,
        )
    }
    // A surface, so text and icons take the theme's on-background colour.
    Surface(modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // With a top or bottom dock, the map area gets weight 1 of the column's height and the
        // dock keeps its own size. With a left or right dock, the content's own weight takes the
        // width left over.
        when (settings.dockPosition) {
            DockPosition.BOTTOM -> Column(Modifier.fillMaxSize()) {
                Row(Modifier.weight(1f), content = content)
                dock()
            }
            DockPosition.TOP -> Column(Modifier.fillMaxSize()) {
                dock()
                Row(Modifier.weight(1f), content = content)
            }
            DockPosition.LEFT -> Row(Modifier.fillMaxSize()) {
                dock()
                content(this)
            }
            DockPosition.RIGHT -> Row(Modifier.fillMaxSize()) {
                content(this)
                dock()
            }
        }
    }

    // The dialog stays up for as long as the state holds a manifest. A tap outside and the Later
    // button both send UpdatePromptDismissed, and the dialog leaves only when updatePrompt turns
    // null.
    uiState.updatePrompt?.let { manifest ->
        AlertDialog(
            onDismissRequest = { actionHandler(HomeAction.UpdatePromptDismissed) },
            title = { Text(stringResource(R.string.update_prompt_title)) },
            text = { Text(stringResource(R.string.update_prompt_text, manifest.versionName)) },
            confirmButton = {
                TextButton(onClick = { actionHandler(HomeAction.UpdatePromptAccepted) }) { Text(stringResource(R.string.update_prompt_update)) }
            },
            dismissButton = {
                TextButton(onClick = { actionHandler(HomeAction.UpdatePromptDismissed) }) { Text(stringResource(R.string.update_prompt_later)) }
            },
        )
    }
}

/**
 * Groups the four flags that cards can open, so HomeCards can hand each card the flag for its own
 * panel. Apps is not among them because no card opens the drawer.
 */
private class OpenSlots(
    val nowPlaying: MutableState<Boolean>,
    val calendar: MutableState<Boolean>,
    val weather: MutableState<Boolean>,
    val trip: MutableState<Boolean>,
)

/** The card column: clock and address, trip, and the weather, music and calendar cards the panel settings show. */
@Suppress("LongParameterList")
@Composable
private fun HomeCards(
    uiState: HomeUiState,
    is24Hour: Boolean,
    showSeconds: Boolean,
    speedUnit: SpeedUnit,
    temperatureUnit: TemperatureUnit,
    panelVisibility: PanelVisibility,
    settings: DisplaySettings,
    hazeState: HazeState,
    glass: GlassConfig,
    onAction: (HomeAction) -> Unit,
    onOpen: (MutableState<Boolean>) -> Unit,
    slots: OpenSlots,
    modifier: Modifier = Modifier,
) {
    /**
     * The column scrolls, so cards taller than the screen's height can still be reached.
     */
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGap),
    ) {
        HomeClock(is24Hour, showSeconds)
        // The address line is shown only when an address is known. It is tappable only when a
        // location is also known, and the tap opens the location's coordinates, not the address
        // text.
        uiState.address?.let { address ->
            val location = uiState.location
            Text(
                text = listOfNotNull(address.primary, address.secondary).joinToString(", "),
                modifier =
                    if (location != null) {
                        Modifier.clickable { onAction(HomeAction.OpenGeo(location.latitude, location.longitude)) }
                    } else {
                        Modifier
                    },
                maxLines = 2,
                style = glanceBody(MaterialTheme.typography),
            )
        }
        // The trip card depends only on trip state being present, not on the panel settings.
        uiState.trip?.let { trip ->
            TripCard(
                trip = trip,
                speedUnit = speedUnit,
                is24Hour = is24Hour,
                onReset = { onAction(HomeAction.ResetTrip) },
                onExpand = { onOpen(slots.trip) },
                hazeState = hazeState,
                glassConfig = glass,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The weather, music and calendar cards follow the panel settings alone and are drawn even
        // while their data is null; it is the panels that need data.
        if (panelVisibility.weather) {
            WeatherCard(
                snapshot = uiState.weather,
                unit = temperatureUnit,
                is24Hour = is24Hour,
                onExpand = { onOpen(slots.weather) },
                hazeState = hazeState,
                glassConfig = glass,
                modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp),
            )
        }
        if (panelVisibility.music) {
            MusicCard(
                state = uiState.music,
                onCommand = { onAction(HomeAction.Music(it)) },
                onConnect = { onAction(HomeAction.MusicConnect) },
                onLaunchSource = { onAction(HomeAction.LaunchSource(it)) },
                onExpand = { onOpen(slots.nowPlaying) },
                onPlay = { onAction(HomeAction.MusicPlay) },
                modifier = Modifier.fillMaxWidth(),
                hazeState = hazeState,
                glassConfig = glass,
                spectrum = uiState.spectrum,
                showAlbum = settings.musicShowAlbum,
                showArt = settings.musicShowArt,
                motionTier = settings.motionTier,
            )
        }
        if (panelVisibility.calendar) {
            CalendarCard(
                snapshot = uiState.calendar,
                is24Hour = is24Hour,
                onExpand = { onOpen(slots.calendar) },
                // A fixed height: the card scrolls its days inside, which needs a bounded height in
                // this scrolling column.
                modifier = Modifier.fillMaxWidth().height(240.dp),
                hazeState = hazeState,
                glassConfig = glass,
                motionTier = settings.motionTier,
            )
        }
    }
}

/** The open now-playing slot: the music card at full size; its expand closes it again. */
@Suppress("LongParameterList")
@Composable
private fun MusicPanel(
    uiState: HomeUiState,
    settings: DisplaySettings,
    hazeState: HazeState,
    glass: GlassConfig,
    onAction: (HomeAction) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Centres the card in the whole panel area at the width of the panel; its height is left to
    // the card.
    Box(modifier, contentAlignment = Alignment.Center) {
        MusicCard(
            state = uiState.music,
            onCommand = { onAction(HomeAction.Music(it)) },
            onConnect = { onAction(HomeAction.MusicConnect) },
            onLaunchSource = { onAction(HomeAction.LaunchSource(it)) },
            onExpand = onClose,
            onPlay = { onAction(HomeAction.MusicPlay) },
            modifier = Modifier.fillMaxWidth(),
            hazeState = hazeState,
            glassConfig = glass,
            spectrum = uiState.spectrum,
            showAlbum = settings.musicShowAlbum,
            showArt = settings.musicShowArt,
            motionTier = settings.motionTier,
        )
    }
}

/** The clock, in 12- or 24-hour form, with seconds when [showSeconds]; ticks on the second or minute. */
@Composable
private fun HomeClock(
    is24Hour: Boolean,
    showSeconds: Boolean,
) {
    var now by remember { mutableStateOf(LocalTime.now()) }
    // The loop restarts when showSeconds changes, so switching seconds on or off changes the tick
    // rate at once.
    LaunchedEffect(showSeconds) {
        while (true) {
            // The time is read before each sleep, so the first frame after a restart is current.
            now = LocalTime.now()
            val step = if (showSeconds) 1_000L else 60_000L
            // Sleeps until the next whole step of the epoch clock. At a millisecond count ending
            // in 300 with seconds on, that is 1000 − 300 = 700 ms, so the shown second changes
            // with the real one. Without seconds, it sleeps to the next minute boundary.
            delay(step - System.currentTimeMillis() % step)
        }
    }
    // The formatter is rebuilt only when the clock form or the seconds setting changes. Without
    // seconds, the shared clock formatter is used; with seconds, fixed patterns give for example
    // 14:05:09, or 2:05:09 PM in an English locale.
    val formatter =
        remember(is24Hour, showSeconds) {
            when {
                !showSeconds -> clockTimeFormatter(is24Hour)
                is24Hour -> DateTimeFormatter.ofPattern("HH:mm:ss")
                else -> DateTimeFormatter.ofPattern("h:mm:ss a")
            }
        }
    Text(
        text = now.format(formatter),
        modifier = Modifier.testTag(HOME_CLOCK_TAG),
        maxLines = 1,
        style = MaterialTheme.typography.displayMedium,
    )
}

/**
 * Without precise location: asks for it at once when [autoShow], and offers a button that asks
 * again. The activity passes the new grant in as preciseLocationGranted.
 */
@Composable
private fun LocationPermissionPrompt(
    autoShow: Boolean,
    modifier: Modifier = Modifier,
) {
    // The result callback is empty: the new grant reaches the screen as preciseLocationGranted,
    // which removes this prompt.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    // Fine and coarse location are requested together in one system request.
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // Keyed on autoShow, so the automatic request runs each time the prompt enters composition
    // with autoShow true, and again whenever autoShow turns true.
    LaunchedEffect(autoShow) { if (autoShow) launcher.launch(permissions) }
    Button(onClick = { launcher.launch(permissions) }, modifier = modifier.padding(FemtoDimens.cardPadding)) {
        Text(stringResource(R.string.map_permission_cta))
    }
}
