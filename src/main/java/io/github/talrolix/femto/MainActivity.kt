package io.github.talrolix.femto

import android.Manifest
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognizerIntent
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import io.github.talrolix.femto.data.display.AssistantLaunchSetting
import io.github.talrolix.femto.data.display.DisplayPreferences
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.FullscreenSetting
import io.github.talrolix.femto.data.display.OrientationSetting
import io.github.talrolix.femto.data.dock.DockPreferences
import io.github.talrolix.femto.data.fonts.FontRepository
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.data.location.hasFineLocationPermission
import io.github.talrolix.femto.ui.assistant.AssistantOption
import io.github.talrolix.femto.ui.assistant.AssistantRoute
import io.github.talrolix.femto.ui.common.ImmersiveSheetEffect
import io.github.talrolix.femto.ui.common.ModalSheetHost
import io.github.talrolix.femto.ui.diagnostics.DiagnosticsSheet
import io.github.talrolix.femto.ui.fontpicker.FontPickerSheet
import io.github.talrolix.femto.ui.home.HomeEvent
import io.github.talrolix.femto.ui.home.HomeScreen
import io.github.talrolix.femto.ui.home.HomeViewModel
import io.github.talrolix.femto.ui.home.HomeViewModelFactory
import io.github.talrolix.femto.ui.home.components.DockConfig
import io.github.talrolix.femto.ui.home.components.PanelVisibility
import io.github.talrolix.femto.ui.home.components.glassConfigOf
import io.github.talrolix.femto.ui.home.components.mapConfigOf
import io.github.talrolix.femto.ui.licenses.LicensesSheet
import io.github.talrolix.femto.ui.locale.resolve
import io.github.talrolix.femto.ui.settings.SettingsDocument
import io.github.talrolix.femto.ui.settings.SettingsRoute
import io.github.talrolix.femto.ui.theme.FemtoTheme
import io.github.talrolix.femto.ui.theme.isDarkTheme
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

private const val TAG = "MainActivity"

/** The sheets the home screen opens; the top of [MainActivity.sheets] shows. */
internal sealed interface Sheet {
    data class Settings(val startUpdate: Boolean) : Sheet

    data class FontPicker(val slot: FontSlot) : Sheet

    data object Diagnostics : Sheet

    data object Licenses : Sheet

    data object Assistant : Sheet
}

/**
 * The launcher's single activity: the home screen, with the sheets its events open. It creates the
 * application's stores and keeps the window (fullscreen, keep-screen-on, orientation, bar icons) in
 * step with the display settings.
 */
class MainActivity : ComponentActivity() {
    /** Resolves the chosen fonts; the themed UI waits for its first resolution. */
    internal val fontRepository: FontRepository by lazy { FontRepository.get(this) }

    /** The latest fullscreen setting, applied again whenever the window regains focus. */
    internal var fullscreenSetting: FullscreenSetting = FullscreenSetting.OFF

    /**
     * Lazy, so the stores are created on first use, after the activity has its context.
     */
    private val displayPreferences by lazy { DisplayPreferences(this) }
    private val dockPreferences by lazy { DockPreferences(this) }
    /**
     * Kept across configuration changes such as rotation, so its state and pending events outlive
     * a re-created activity.
     */
    private val homeViewModel: HomeViewModel by viewModels { HomeViewModelFactory(application) }

    /** Open sheets, the last one on top; back from a sheet opened over another returns to it. */
    internal var sheets by mutableStateOf(listOf<Sheet>())

    /** Whether precise location is granted, read again whenever the activity resumes. */
    private var preciseLocationGranted by mutableStateOf(false)

    /** The display settings last read, for the events that depend on them. */
    private var displaySettings = DisplaySettings.default

    /**
     * Registered as a property because a result launcher must be registered before the activity
     * starts; the grant or refusal is not acted on here.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content draws behind the status and navigation bars, so the screens must apply the
        // insets themselves; hiding the bars in fullscreen then leaves the layout unchanged.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val settingsFlow = displayPreferences.settings
        lifecycleScope.launch { FullscreenSettingFlow(settingsFlow).collect(FullscreenSettingCollector(this@MainActivity)) }
        lifecycleScope.launch {
            // Keeps displaySettings current for handleHomeEvent; until the first value arrives it
            // holds the defaults.
            settingsFlow.collect { settings ->
                displaySettings = settings
                applyFullscreen(settings)
                applyKeepScreenOn(settings)
            }
        }
        lifecycleScope.launch { observeBackgroundRanging() }
        // Collected for the whole life of the activity, so events are also handled while it is
        // stopped.
        lifecycleScope.launch { homeViewModel.events.collect(::handleHomeEvent) }
        // Emits only once all five flows have a value, and again on any change to one of them.
        val dockConfigFlow =
            combine(
                dockPreferences.navOrder,
                dockPreferences.navHidden,
                dockPreferences.statusOrder,
                dockPreferences.statusHidden,
                dockPreferences.statusClusterVisible,
            ) { navOrder, navHidden, statusOrder, statusHidden, statusVisible ->
                // With the status cluster off the dock draws no status items.
                buildDockConfig(navOrder, navHidden, if (statusVisible) statusOrder else emptyList(), statusHidden)
            }
        val orientationFlow = OrientationFlow(settingsFlow)
        lifecycleScope.launch {
            // The themed UI shows only once the chosen fonts have resolved, so text never jumps
            // from the default face to the chosen one.
            awaitResolvedOnce()
            // Until this runs the activity has no content.
            setContent {
                // The defaults apply until the store emits its first value.
                val settings by settingsFlow.collectAsStateWithLifecycle(DisplaySettings.default)
                val dockConfig by dockConfigFlow.collectAsStateWithLifecycle(DockConfig())
                // Remembered so recomposition keeps collecting the same flow instead of starting a
                // new one; null until the first value.
                val orientation = remember { orientationFlow }.collectAsState(initial = null)
                // Runs again each time the orientation value changes.
                LaunchedEffect(orientation.value) { applyOrientation(orientation) }
                val fontFamily by fontRepository.fontFamily.collectAsStateWithLifecycle()
                val darkTheme = isDarkTheme(settings.themeMode)
                // Runs again only when the theme flips between light and dark.
                LaunchedEffect(darkTheme) { applyBarIconContrast(darkTheme) }
                FemtoTheme(settings = settings, fontFamily = fontFamily) {
                    val uiState by homeViewModel.uiState.collectAsStateWithLifecycle()
                    HomeScreen(
                        uiState = uiState,
                        autoShowPermission = true,
                        preciseLocationGranted = preciseLocationGranted,
                        speedUnit = settings.speedUnit.resolve(),
                        temperatureUnit = settings.temperatureUnit.resolve(),
                        mapConfig = mapConfigOf(settings, darkTheme),
                        panelVisibility =
                            PanelVisibility(
                                calendar = settings.showCalendar,
                                weather = settings.showWeather,
                                music = settings.showMusic,
                            ),
                        panelGlassConfig = glassConfigOf(settings),
                        actionHandler = homeViewModel::onAction,
                        settings = settings,
                        dockConfig = dockConfig,
                    )
                    // The sheets keep the platform density: a new interface size would re-create their dialogs.
                    sheets.lastOrNull()?.let { ModalSheetHost { SheetContent(it, settings.fullscreen == FullscreenSetting.ON) } }
                }
            }
        }
    }

    /** Shows [sheet]; dismissing it returns to the one below. */
    @Composable
    private fun SheetContent(
        sheet: Sheet,
        fullscreen: Boolean,
    ) {
        // Pops only the top sheet, revealing the one below; closing the last leaves the list empty
        // and no sheet shows.
        val close = { sheets = sheets.dropLast(1) }
        when (sheet) {
            is Sheet.Settings ->
                // The full width, so a wide screen shows the rail beside the page.
                PlainSheet(close, fullscreen, Dp.Unspecified) {
                    // The pages opened from settings go on top of it, so leaving them returns to
                    // settings.
                    SettingsRoute(
                        onBack = close,
                        onOpenNotificationAccess = openNotificationListenerSettingsAction(),
                        onOpenSystemSettings = OpenSystemSettingsRef(this),
                        onOpenFontPicker = { slot -> sheets = sheets + Sheet.FontPicker(slot) },
                        onOpenDiagnostics = { sheets = sheets + Sheet.Diagnostics },
                        onOpenLicenses = { sheets = sheets + Sheet.Licenses },
                        onOpenDocument = OpenSettingsDocumentRef(this),
                        startUpdate = sheet.startUpdate,
                    )
                }
            is Sheet.FontPicker -> FontPickerSheet(sheet.slot, onDismiss = close, fullscreen = fullscreen)
            Sheet.Diagnostics -> DiagnosticsSheet(onDismiss = close, fullscreen = fullscreen)
            Sheet.Licenses -> LicensesSheet(onDismiss = close, fullscreen = fullscreen)
            Sheet.Assistant ->
                PlainSheet(close, fullscreen) {
                    AssistantRoute(onSubmitQuery = ::searchWeb, onLaunchOption = ::launchAssistantOption)
                }
        }
    }

    /** A modal bottom sheet that follows the fullscreen mode, for the routes that have no sheet of their own. */
    @Composable
    private fun PlainSheet(
        onDismiss: () -> Unit,
        fullscreen: Boolean,
        sheetMaxWidth: Dp = BottomSheetDefaults.SheetMaxWidth,
        content: @Composable () -> Unit,
    ) {
        // Opens straight to full height, with no half-expanded stop.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            sheetMaxWidth = sheetMaxWidth,
        ) {
            ImmersiveSheetEffect(fullscreen)
            // Rooted in the host's display metrics and font scale, as the other sheets are.
            ModalSheetHost(content)
        }
    }

    override fun onResume() {
        super.onResume()
        // The grant can change in system settings while the launcher is away, hence the check on
        // every resume.
        preciseLocationGranted = hasFineLocationPermission()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system shows the bars again after dialogs and app switches: hide them once more.
        if (hasFocus) applyFullscreen(fullscreenSetting)
    }

    /** Carries out one home event: an intent, a sheet, or a settings change. */
    private fun handleHomeEvent(event: HomeEvent) {
        when (event) {
            is HomeEvent.LaunchAppCategory ->
                startSafely(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, event.intentCategory))
            HomeEvent.OpenLicenses -> sheets = sheets + Sheet.Licenses
            is HomeEvent.LaunchComponent ->
                startSafely(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(event.component))
            is HomeEvent.LaunchGeo -> startSafely(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${event.latitude},${event.longitude}")))
            is HomeEvent.AdjustMapZoom -> lifecycleScope.launch { displayPreferences.adjustMapZoom(event.delta) }
            HomeEvent.ToggleMapNorthUp -> lifecycleScope.launch { displayPreferences.toggleMapNorthUp() }
            HomeEvent.OpenAssistant ->
                when (displaySettings.assistantLaunch) {
                    AssistantLaunchSetting.IN_APP -> sheets = sheets + Sheet.Assistant
                    // With no assistant installed this is only logged by startSafely.
                    AssistantLaunchSetting.SYSTEM -> startSafely(Intent(Intent.ACTION_ASSIST))
                }
            HomeEvent.OpenNotificationListenerSettings -> openNotificationListenerSettings()
            is HomeEvent.OpenInAppSettings -> sheets = sheets + Sheet.Settings(event.startUpdate)
            is HomeEvent.MoveDockStatus -> lifecycleScope.launch { dockPreferences.moveStatus(event.id, event.direction) }
            is HomeEvent.HideDockStatus -> lifecycleScope.launch { dockPreferences.toggleStatusHidden(event.id) }
            is HomeEvent.MoveDockNav -> lifecycleScope.launch { dockPreferences.moveNav(event.id, event.direction) }
            is HomeEvent.HideDockNav -> lifecycleScope.launch { dockPreferences.toggleNavHidden(event.id) }
            is HomeEvent.SetDockNavOrder -> lifecycleScope.launch { dockPreferences.setNavOrder(event.order) }
            HomeEvent.ResetDock -> lifecycleScope.launch { dockPreferences.resetToDefaults() }
        }
    }

    /** Starts [intent] as a new task; a missing target app is logged, not a crash. */
    private fun startSafely(intent: Intent) {
        try {
            // The target opens in its own task rather than on top of the launcher's.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // Only a missing target is caught here.
            Log.w(TAG, "No activity for $intent", e)
        }
    }

    /** Runs the assistant's recognised query as a web search. */
    private fun searchWeb(query: String) {
        // The query text goes in the search extra the platform defines.
        startSafely(Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query))
    }

    /** Starts the system destination of an assistant option. */
    private fun launchAssistantOption(option: AssistantOption) {
        startSafely(
            when (option) {
                AssistantOption.ASSISTANT -> Intent(Intent.ACTION_ASSIST)
                AssistantOption.VOICE_COMMAND -> Intent(Intent.ACTION_VOICE_COMMAND)
                AssistantOption.VOICE_SEARCH -> Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE)
            },
        )
    }

    /** Light bar icons on a dark theme, dark ones on a light theme. */
    internal fun applyBarIconContrast(darkTheme: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).run {
            // A light appearance means dark icons, for a light background.
            isAppearanceLightStatusBars = !darkTheme
            isAppearanceLightNavigationBars = !darkTheme
        }
    }

    /** Hides the system bars (shown transiently by a swipe) when [setting] is ON, shows them otherwise. */
    internal fun applyFullscreen(setting: FullscreenSetting) {
        WindowCompat.getInsetsController(window, window.decorView).run {
            if (setting == FullscreenSetting.ON) {
                // A swipe shows the bars for a while; they then hide again without another call.
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            } else {
                // Showing them also undoes a previous hide.
                show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    /** Keeps the screen on while the launcher shows, when [keepOn]. */
    internal fun applyKeepScreenOn(keepOn: Boolean) {
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /** Locks the activity to the chosen orientation; AUTO follows the sensor and the user. */
    internal fun applyOrientation(orientation: OrientationSetting) {
        requestedOrientation =
            when (orientation) {
                OrientationSetting.AUTO -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                // The sensor variant allows both landscape directions, turned either way.
                OrientationSetting.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                OrientationSetting.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
    }

    /** Asks for the notification permission the trip notification needs (Android 13 and later). */
    internal fun ensurePostNotificationsPermission() {
        // The permission exists only from Android 13; earlier versions post notifications without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** Starts the foreground service that keeps the trip measured while the launcher is away. */
    internal fun startBackgroundRanging() {
        TripTrackingService.start(this)
    }

    /** Opens the system page where the music card's notification access is granted. */
    internal fun openNotificationListenerSettings() {
        startSafely(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    /** Opens one of the static documents in the browser. */
    internal fun openSettingsDocument(document: SettingsDocument) {
        // The documents stand beside the release page of the project's repository.
        val repository = BuildConfig.UPDATE_FEED_BASE_URL.substringBeforeLast("/releases")
        val url =
            when (document) {
                // The release page is the feed URL itself; the other documents are built from the
                // part before "/releases".
                SettingsDocument.RELEASE_PAGE -> BuildConfig.UPDATE_FEED_BASE_URL
                SettingsDocument.PRIVACY_POLICY -> "$repository/blob/main/PRIVACY.md"
                SettingsDocument.TERMS -> "$repository/blob/main/TERMS.md"
            }
        startSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Opens this app's page in the system settings. */
    internal fun openSystemSettings() {
        // The "package" URI names this app, so settings opens its own details page.
        startSafely(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }
}
