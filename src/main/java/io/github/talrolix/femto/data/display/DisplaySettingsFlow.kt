/*
 * Turns a stream of raw DataStore preference snapshots into a stream of typed display settings.
 * collect feeds each snapshot from source through readDisplaySettings and passes the result on, so
 * the flow is cold: nothing is read until a collector subscribes, and each collection subscribes
 * to source anew. readDisplaySettings is a pure mapping with no state of its own, so the same
 * snapshot always decodes to the same settings. Enum-valued settings are stored as constant names
 * and matched back by name, while booleans, numbers and strings are read as stored.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] of [DisplaySettings] decoded from the DataStore.
 *
 * Each emitted [Preferences] snapshot is mapped to a [DisplaySettings];
 * missing or unknown stored values fall back to their defaults.
 *
 * @param source Flow of raw preferences from the DataStore.
 */
class DisplaySettingsFlow(
    private val source: Flow<Preferences>
) : Flow<DisplaySettings> {

    /**
     * Emits exactly one DisplaySettings per snapshot, in the order source produces them, with no
     * filtering, so two snapshots that decode to equal settings are both delivered. Any exception
     * or cancellation from source or from the downstream collector propagates out of this call
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<DisplaySettings>) {
        // The downstream emit runs inside source's own collect lambda, in the same coroutine, so a
        // slow collector suspends source rather than buffering snapshots. Because no context
        // switch happens here, the emissions stay in the caller's coroutine context.
        source.collect { preferences ->
            collector.emit(readDisplaySettings(preferences))
        }
    }

    /**
     * Keeping the decoder in the companion lets code that already holds a single Preferences
     * snapshot build a DisplaySettings directly, without going through the flow.
     */
    companion object {
        /**
         * Each field is decoded independently, so an unreadable value for one key only resets that
         * field to its default and leaves the others intact. For enum fields the stored string is
         * compared with entry.name exactly and case-sensitively. For example, a stored "Bottom"
         * matches no DockPosition constant, so find returns null and the elvis falls through to
         * DockPosition.BOTTOM. Likewise, a value saved under a constant that has since been
         * renamed or removed silently reverts to the default. This lookup is a linear scan of
         * entries, repeated for every enum key on every snapshot. Non-enum keys use their stored
         * value whenever the key is present. Defaults are either literals, such as true for
         * keepScreenOn and false for showClockSeconds, or the DEFAULT_ constants. mapSchemeLight
         * and mapSchemeDark share the MapColorScheme type but read separate keys, and both default
         * to ACCENT. The string fields for the tile host, custom style URL and Google Maps key and
         * map id default to an empty string.
         */
        fun readDisplaySettings(preferences: Preferences): DisplaySettings = DisplaySettings(
            themeMode = preferences[DisplayPreferences.THEME_KEY]
                ?.let { name -> ThemeMode.entries.find { entry -> entry.name == name } }
                ?: ThemeMode.SYSTEM,
            accentColor = preferences[DisplayPreferences.ACCENT_KEY]
                ?.let { name -> AccentColor.entries.find { entry -> entry.name == name } }
                ?: AccentColor.DYNAMIC,
            uiScale = preferences[DisplayPreferences.UI_SCALE_KEY]
                ?.let { name -> UiScale.entries.find { entry -> entry.name == name } }
                ?: UiScale.MEDIUM,
            speedUnit = preferences[DisplayPreferences.SPEED_KEY]
                ?.let { name -> SpeedUnitSetting.entries.find { entry -> entry.name == name } }
                ?: SpeedUnitSetting.AUTO,
            temperatureUnit = preferences[DisplayPreferences.TEMPERATURE_KEY]
                ?.let { name -> TemperatureUnitSetting.entries.find { entry -> entry.name == name } }
                ?: TemperatureUnitSetting.AUTO,
            clock = preferences[DisplayPreferences.CLOCK_KEY]
                ?.let { name -> ClockSetting.entries.find { entry -> entry.name == name } }
                ?: ClockSetting.AUTO,
            showClockSeconds = preferences[DisplayPreferences.SHOW_CLOCK_SECONDS_KEY]
                ?: false,
            fullscreen = preferences[DisplayPreferences.FULLSCREEN_KEY]
                ?.let { name -> FullscreenSetting.entries.find { entry -> entry.name == name } }
                ?: FullscreenSetting.ON,
            dockPosition = preferences[DisplayPreferences.DOCK_POSITION_KEY]
                ?.let { name -> DockPosition.entries.find { entry -> entry.name == name } }
                ?: DockPosition.BOTTOM,
            dockWidth = preferences[DisplayPreferences.DOCK_WIDTH_KEY]
                ?.let { name -> DockWidth.entries.find { entry -> entry.name == name } }
                ?: DockWidth.COMPACT,
            driverSide = preferences[DisplayPreferences.DRIVER_SIDE_KEY]
                ?.let { name -> DriverSide.entries.find { entry -> entry.name == name } }
                ?: DriverSide.RIGHT,
            motionTier = preferences[DisplayPreferences.MOTION_TIER_KEY]
                ?.let { name -> MotionTier.entries.find { entry -> entry.name == name } }
                ?: MotionTier.STANDARD,
            orientation = preferences[DisplayPreferences.ORIENTATION_KEY]
                ?.let { name -> OrientationSetting.entries.find { entry -> entry.name == name } }
                ?: OrientationSetting.AUTO,
            keepScreenOn = preferences[DisplayPreferences.KEEP_SCREEN_ON_KEY]
                ?: true,
            assistantLaunch = preferences[DisplayPreferences.ASSISTANT_LAUNCH_KEY]
                ?.let { name -> AssistantLaunchSetting.entries.find { entry -> entry.name == name } }
                ?: AssistantLaunchSetting.SYSTEM,
            mapStyle = preferences[DisplayPreferences.MAP_STYLE_KEY]
                ?.let { name -> MapStyleSetting.entries.find { entry -> entry.name == name } }
                ?: MapStyleSetting.AUTO,
            mapSchemeLight = preferences[DisplayPreferences.MAP_SCHEME_LIGHT_KEY]
                ?.let { name -> MapColorScheme.entries.find { entry -> entry.name == name } }
                ?: MapColorScheme.ACCENT,
            mapSchemeDark = preferences[DisplayPreferences.MAP_SCHEME_DARK_KEY]
                ?.let { name -> MapColorScheme.entries.find { entry -> entry.name == name } }
                ?: MapColorScheme.ACCENT,
            mapTiltDeg = preferences[DisplayPreferences.MAP_TILT_KEY]
                ?: DEFAULT_MAP_TILT_DEG,
            mapZoom = preferences[DisplayPreferences.MAP_ZOOM_KEY]
                ?: DEFAULT_MAP_ZOOM,
            mapNorthUp = preferences[DisplayPreferences.MAP_NORTH_UP_KEY]
                ?: false,
            mapMarkerPos = preferences[DisplayPreferences.MAP_MARKER_POS_KEY]
                ?: DEFAULT_MAP_MARKER_POS,
            map3dBuildings = preferences[DisplayPreferences.MAP_3D_BUILDINGS_KEY]
                ?: true,
            mapTerrain = preferences[DisplayPreferences.MAP_TERRAIN_KEY]
                ?: false,
            glassBlurRadius = preferences[DisplayPreferences.GLASS_BLUR_KEY]
                ?: DEFAULT_GLASS_BLUR_DP,
            glassTintScale = preferences[DisplayPreferences.GLASS_TINT_KEY]
                ?: DEFAULT_GLASS_TINT_SCALE,
            glassShowBorder = preferences[DisplayPreferences.GLASS_SHOW_BORDER_KEY]
                ?: false,
            glassShadowEnabled = preferences[DisplayPreferences.GLASS_SHADOW_ENABLED_KEY]
                ?: DEFAULT_GLASS_SHADOW_ENABLED,
            glassShadowIntensity = preferences[DisplayPreferences.GLASS_SHADOW_INTENSITY_KEY]
                ?: DEFAULT_GLASS_SHADOW_INTENSITY,
            glassShadowSizeDp = preferences[DisplayPreferences.GLASS_SHADOW_SIZE_KEY]
                ?: DEFAULT_GLASS_SHADOW_SIZE_DP,
            fontBaseSizeSp = preferences[DisplayPreferences.FONT_BASE_SIZE_KEY]
                ?: DEFAULT_FONT_BASE_SIZE_SP,
            fontWeightStep = preferences[DisplayPreferences.FONT_WEIGHT_STEP_KEY]
                ?: DEFAULT_FONT_WEIGHT_STEP,
            fontLetterSpacingCentiEm = preferences[DisplayPreferences.FONT_LETTER_SPACING_KEY]
                ?: DEFAULT_FONT_LETTER_SPACING_CENTI_EM,
            showCalendar = preferences[DisplayPreferences.SHOW_CALENDAR_KEY]
                ?: true,
            showWeather = preferences[DisplayPreferences.SHOW_WEATHER_KEY]
                ?: true,
            showMusic = preferences[DisplayPreferences.SHOW_MUSIC_KEY]
                ?: true,
            musicSpectrum = preferences[DisplayPreferences.MUSIC_SPECTRUM_KEY]
                ?: false,
            musicShowAlbum = preferences[DisplayPreferences.MUSIC_SHOW_ALBUM_KEY]
                ?: true,
            musicShowArt = preferences[DisplayPreferences.MUSIC_SHOW_ART_KEY]
                ?: true,
            mapBackend = preferences[DisplayPreferences.MAP_BACKEND_KEY]
                ?.let { name -> MapBackend.entries.find { entry -> entry.name == name } }
                ?: MapBackend.OSM,
            googleMapsApiKey = preferences[DisplayPreferences.GOOGLE_MAPS_API_KEY_KEY]
                ?: "",
            googleMapsMapId = preferences[DisplayPreferences.GOOGLE_MAPS_MAP_ID_KEY]
                ?: "",
            googleMapsRendering = preferences[DisplayPreferences.GOOGLE_MAPS_RENDERING_KEY]
                ?.let { name -> GoogleMapsRendering.entries.find { entry -> entry.name == name } }
                ?: GoogleMapsRendering.AUTO,
            googleMapsMapType = preferences[DisplayPreferences.GOOGLE_MAPS_MAP_TYPE_KEY]
                ?.let { name -> GoogleMapType.entries.find { entry -> entry.name == name } }
                ?: GoogleMapType.ROADMAP,
            googleMapsTraffic = preferences[DisplayPreferences.GOOGLE_MAPS_TRAFFIC_KEY]
                ?: false,
            mapTileHost = preferences[DisplayPreferences.MAP_TILE_HOST_KEY]
                ?: "",
            mapCustomStyleUrl = preferences[DisplayPreferences.MAP_CUSTOM_STYLE_URL_KEY]
                ?: ""
        )
    }
}
