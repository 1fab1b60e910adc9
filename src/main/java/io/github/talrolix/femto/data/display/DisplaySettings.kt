package io.github.talrolix.femto.data.display

/** Default basemap zoom level. */
const val DEFAULT_MAP_ZOOM = 16

/** Zoom range the basemap preference accepts. */
const val MIN_MAP_ZOOM = 12

/**
 * Upper bound of the zoom range; with MIN_MAP_ZOOM it brackets DEFAULT_MAP_ZOOM of 16 inside 12 to
 * 19.
 */
const val MAX_MAP_ZOOM = 19

/** Default map tilt in degrees. */
const val DEFAULT_MAP_TILT_DEG = 55

/** Default Glass floating-surface shadow intensity. */
const val DEFAULT_GLASS_SHADOW_INTENSITY = 40

/** Default Glass floating-shadow size (dp). */
const val DEFAULT_GLASS_SHADOW_SIZE_DP = 8
/**
 * The Glass floating shadow is drawn by default, sized by DEFAULT_GLASS_SHADOW_SIZE_DP.
 */
const val DEFAULT_GLASS_SHADOW_ENABLED = true

/** Default base font size (sp). */
const val DEFAULT_FONT_BASE_SIZE_SP = 16

/** Default Glass tint scale. */
const val DEFAULT_GLASS_TINT_SCALE = 50

/** Default font-weight step. */
const val DEFAULT_FONT_WEIGHT_STEP = 0

/** Default letter spacing in hundredths of an em. */
const val DEFAULT_FONT_LETTER_SPACING_CENTI_EM = 0

/** Default map marker position. */
const val DEFAULT_MAP_MARKER_POS = 70

/** Default Glass background blur strength (dp). */
const val DEFAULT_GLASS_BLUR_DP = 16

/**
 * Every display setting as one snapshot, decoded by [DisplaySettingsFlow]; each default is what an
 * empty store decodes to.
 */
data class DisplaySettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val accentColor: AccentColor = AccentColor.DYNAMIC,
    val uiScale: UiScale = UiScale.MEDIUM,
    val speedUnit: SpeedUnitSetting = SpeedUnitSetting.AUTO,
    val temperatureUnit: TemperatureUnitSetting = TemperatureUnitSetting.AUTO,
    val clock: ClockSetting = ClockSetting.AUTO,
    val showClockSeconds: Boolean = false,
    val fullscreen: FullscreenSetting = FullscreenSetting.ON,
    val dockPosition: DockPosition = DockPosition.BOTTOM,
    val dockWidth: DockWidth = DockWidth.COMPACT,
    val driverSide: DriverSide = DriverSide.RIGHT,
    val motionTier: MotionTier = MotionTier.STANDARD,
    val orientation: OrientationSetting = OrientationSetting.AUTO,
    val keepScreenOn: Boolean = true,
    val assistantLaunch: AssistantLaunchSetting = AssistantLaunchSetting.SYSTEM,
    val mapStyle: MapStyleSetting = MapStyleSetting.AUTO,
    val mapSchemeLight: MapColorScheme = MapColorScheme.ACCENT,
    val mapSchemeDark: MapColorScheme = MapColorScheme.ACCENT,
    val mapTiltDeg: Int = DEFAULT_MAP_TILT_DEG,
    val mapZoom: Int = DEFAULT_MAP_ZOOM,
    val mapNorthUp: Boolean = false,
    val mapMarkerPos: Int = DEFAULT_MAP_MARKER_POS,
    val map3dBuildings: Boolean = true,
    val mapTerrain: Boolean = false,
    val glassBlurRadius: Int = DEFAULT_GLASS_BLUR_DP,
    val glassTintScale: Int = DEFAULT_GLASS_TINT_SCALE,
    val glassShowBorder: Boolean = false,
    val glassShadowEnabled: Boolean = DEFAULT_GLASS_SHADOW_ENABLED,
    val glassShadowIntensity: Int = DEFAULT_GLASS_SHADOW_INTENSITY,
    val glassShadowSizeDp: Int = DEFAULT_GLASS_SHADOW_SIZE_DP,
    val fontBaseSizeSp: Int = DEFAULT_FONT_BASE_SIZE_SP,
    val fontWeightStep: Int = DEFAULT_FONT_WEIGHT_STEP,
    val fontLetterSpacingCentiEm: Int = DEFAULT_FONT_LETTER_SPACING_CENTI_EM,
    val showCalendar: Boolean = true,
    val showWeather: Boolean = true,
    val showMusic: Boolean = true,
    val musicSpectrum: Boolean = false,
    val musicShowAlbum: Boolean = true,
    val musicShowArt: Boolean = true,
    val mapBackend: MapBackend = MapBackend.OSM,
    val googleMapsApiKey: String = "",
    val googleMapsMapId: String = "",
    val googleMapsRendering: GoogleMapsRendering = GoogleMapsRendering.AUTO,
    val googleMapsMapType: GoogleMapType = GoogleMapType.ROADMAP,
    val googleMapsTraffic: Boolean = false,
    val mapTileHost: String = "",
    val mapCustomStyleUrl: String = "",
) {
    /** Holds the settings an empty store decodes to. */
    companion object {
        /** The settings before anything is stored. */
        val default = DisplaySettings()
    }
}
