package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.calendar.CalendarInfo
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.AssistantLaunchSetting
import io.github.talrolix.femto.data.display.ClockSetting
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.DockPosition
import io.github.talrolix.femto.data.display.DockWidth
import io.github.talrolix.femto.data.display.DriverSide
import io.github.talrolix.femto.data.display.FullscreenSetting
import io.github.talrolix.femto.data.display.GoogleMapType
import io.github.talrolix.femto.data.display.GoogleMapsRendering
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.MapColorScheme
import io.github.talrolix.femto.data.display.MapStyleSetting
import io.github.talrolix.femto.data.display.MotionTier
import io.github.talrolix.femto.data.display.OrientationSetting
import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.TemperatureUnitSetting
import io.github.talrolix.femto.data.display.ThemeMode
import io.github.talrolix.femto.data.display.UiScale
import io.github.talrolix.femto.data.location.LocationQualitySetting
import io.github.talrolix.femto.data.location.LocationSettings
import io.github.talrolix.femto.data.location.TrackRetentionSetting
import io.github.talrolix.femto.data.location.TripAutoResetSetting

/**
 * UI state that feeds the settings screen: the display preferences mirrored from
 * [io.github.talrolix.femto.data.display.DisplaySettings], the location preferences mirrored
 * from [io.github.talrolix.femto.data.location.LocationSettings], plus the export status.
 */
data class SettingsUiState(
    val themeMode: ThemeMode,
    val accentColor: AccentColor,
    val uiScale: UiScale,
    val speedUnit: SpeedUnitSetting,
    val temperatureUnit: TemperatureUnitSetting,
    val clock: ClockSetting,
    val showClockSeconds: Boolean,
    val fullscreen: FullscreenSetting,
    val dockPosition: DockPosition,
    val dockWidth: DockWidth,
    val dockStatusVisible: Boolean = true,
    val driverSide: DriverSide,
    val motionTier: MotionTier,
    val orientation: OrientationSetting,
    val keepScreenOn: Boolean,
    val assistantLaunch: AssistantLaunchSetting,
    val mapStyle: MapStyleSetting,
    val mapSchemeLight: MapColorScheme,
    val mapSchemeDark: MapColorScheme,
    val mapTiltDeg: Int,
    val mapZoom: Int,
    val mapNorthUp: Boolean,
    val mapMarkerPos: Int,
    val map3dBuildings: Boolean,
    val mapTerrain: Boolean,
    val glassBlurRadius: Int,
    val glassTintScale: Int,
    val glassShowBorder: Boolean,
    val glassShadowEnabled: Boolean,
    val glassShadowIntensity: Int,
    val glassShadowSizeDp: Int,
    val fontBaseSizeSp: Int,
    val fontWeightStep: Int,
    val fontLetterSpacingCentiEm: Int,
    val showCalendar: Boolean,
    val showWeather: Boolean,
    val showMusic: Boolean,
    val musicSpectrum: Boolean,
    val musicShowAlbum: Boolean,
    val musicShowArt: Boolean,
    val latinFont: String?,
    val cjkFont: String?,
    val locationQuality: LocationQualitySetting,
    val locationIntervalMillis: Long,
    val locationMinDistanceMeters: Int,
    val backgroundRangingEnabled: Boolean,
    val tripAutoReset: TripAutoResetSetting,
    val trackRecordingEnabled: Boolean,
    val trackRetention: TrackRetentionSetting,
    val trackExport: TrackExportState = TrackExportState.Idle,
    val mapBackend: MapBackend = DisplaySettings.default.mapBackend,
    val googleMapsApiKey: String = "",
    val googleMapsMapId: String = "",
    val googleMapsRendering: GoogleMapsRendering = DisplaySettings.default.googleMapsRendering,
    val googleMapsMapType: GoogleMapType = DisplaySettings.default.googleMapsMapType,
    val googleMapsTraffic: Boolean = DisplaySettings.default.googleMapsTraffic,
    val mapTileHost: String = DisplaySettings.default.mapTileHost,
    val mapCustomStyleUrl: String = DisplaySettings.default.mapCustomStyleUrl,
    val availableCalendars: List<CalendarInfo> = emptyList(),
    val hiddenCalendarIds: Set<Long> = emptySet(),
    val hasCalendarAccess: Boolean = false,
    val updates: UpdatesUiState = UpdatesUiState.Initial,
) {
    // The explicit arguments are the baseline the screen shows before stored preferences arrive,
    // so a new constructor parameter without a default must be added here too or this will not
    // compile. Fields left to their declared defaults are not read from DisplaySettings.default:
    // dockStatusVisible stays true, trackExport Idle, the calendar list and hidden ids empty,
    // calendar access false, and updates UpdatesUiState.Initial. The two font fields are set to
    // null here rather than taken from the defaults object. googleMapsApiKey and googleMapsMapId
    // are passed from DisplaySettings.default while their declared defaults are literal strings,
    // so a state built without those arguments is not guaranteed to match this one.
    companion object {
        /**
         * Starting state whose fields are taken from [DisplaySettings.default] and
         * [LocationSettings.default]; the remaining fields keep their declared defaults.
         */
        val initial =
            SettingsUiState(
                themeMode = DisplaySettings.default.themeMode,
                accentColor = DisplaySettings.default.accentColor,
                uiScale = DisplaySettings.default.uiScale,
                speedUnit = DisplaySettings.default.speedUnit,
                temperatureUnit = DisplaySettings.default.temperatureUnit,
                clock = DisplaySettings.default.clock,
                showClockSeconds = DisplaySettings.default.showClockSeconds,
                fullscreen = DisplaySettings.default.fullscreen,
                dockPosition = DisplaySettings.default.dockPosition,
                dockWidth = DisplaySettings.default.dockWidth,
                driverSide = DisplaySettings.default.driverSide,
                motionTier = DisplaySettings.default.motionTier,
                orientation = DisplaySettings.default.orientation,
                keepScreenOn = DisplaySettings.default.keepScreenOn,
                assistantLaunch = DisplaySettings.default.assistantLaunch,
                mapStyle = DisplaySettings.default.mapStyle,
                mapSchemeLight = DisplaySettings.default.mapSchemeLight,
                mapSchemeDark = DisplaySettings.default.mapSchemeDark,
                mapTiltDeg = DisplaySettings.default.mapTiltDeg,
                mapZoom = DisplaySettings.default.mapZoom,
                mapNorthUp = DisplaySettings.default.mapNorthUp,
                mapMarkerPos = DisplaySettings.default.mapMarkerPos,
                map3dBuildings = DisplaySettings.default.map3dBuildings,
                mapTerrain = DisplaySettings.default.mapTerrain,
                glassBlurRadius = DisplaySettings.default.glassBlurRadius,
                glassTintScale = DisplaySettings.default.glassTintScale,
                glassShowBorder = DisplaySettings.default.glassShowBorder,
                glassShadowEnabled = DisplaySettings.default.glassShadowEnabled,
                glassShadowIntensity = DisplaySettings.default.glassShadowIntensity,
                glassShadowSizeDp = DisplaySettings.default.glassShadowSizeDp,
                fontBaseSizeSp = DisplaySettings.default.fontBaseSizeSp,
                fontWeightStep = DisplaySettings.default.fontWeightStep,
                fontLetterSpacingCentiEm = DisplaySettings.default.fontLetterSpacingCentiEm,
                showCalendar = DisplaySettings.default.showCalendar,
                showWeather = DisplaySettings.default.showWeather,
                showMusic = DisplaySettings.default.showMusic,
                musicSpectrum = DisplaySettings.default.musicSpectrum,
                musicShowAlbum = DisplaySettings.default.musicShowAlbum,
                musicShowArt = DisplaySettings.default.musicShowArt,
                latinFont = null,
                cjkFont = null,
                locationQuality = LocationSettings.default.quality,
                locationIntervalMillis = LocationSettings.default.intervalMillis,
                locationMinDistanceMeters = LocationSettings.default.minUpdateDistanceMeters,
                backgroundRangingEnabled = LocationSettings.default.backgroundRangingEnabled,
                tripAutoReset = LocationSettings.default.tripAutoReset,
                trackRecordingEnabled = LocationSettings.default.trackRecordingEnabled,
                trackRetention = LocationSettings.default.trackRetention,
                mapBackend = DisplaySettings.default.mapBackend,
                googleMapsApiKey = DisplaySettings.default.googleMapsApiKey,
                googleMapsMapId = DisplaySettings.default.googleMapsMapId,
                googleMapsRendering = DisplaySettings.default.googleMapsRendering,
                googleMapsMapType = DisplaySettings.default.googleMapsMapType,
                googleMapsTraffic = DisplaySettings.default.googleMapsTraffic,
                mapTileHost = DisplaySettings.default.mapTileHost,
                mapCustomStyleUrl = DisplaySettings.default.mapCustomStyleUrl,
            )
    }
}
