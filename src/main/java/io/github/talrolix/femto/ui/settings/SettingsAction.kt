/*
 * Lists every request the settings UI can send to SettingsViewModel, whose onAction launches
 * performAction for each one in its own scope. Most variants are data classes carrying the single
 * new value of one setting. Data objects mark commands with no value: clears, update steps and
 * resets. Some variants come from rememberInstallGrantedActions rather than a direct tap:
 * UpdatesShown, UpdatesHidden and InstallGrantDeclined. That wrapper also holds back StartUpdate,
 * InstallUpdate and InstallOneTapUpdate until the app may install packages. Any exhaustive when
 * over SettingsAction must cover a newly added variant.
 */
package io.github.talrolix.femto.ui.settings

import android.net.Uri
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.AssistantLaunchSetting
import io.github.talrolix.femto.data.display.ClockSetting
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
import io.github.talrolix.femto.data.display.SettingsSectionId
import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.TemperatureUnitSetting
import io.github.talrolix.femto.data.display.ThemeMode
import io.github.talrolix.femto.data.display.UiScale
import io.github.talrolix.femto.data.location.LocationQualitySetting
import io.github.talrolix.femto.data.location.TrackRetentionSetting
import io.github.talrolix.femto.data.location.TripAutoResetSetting

/** What the settings screen asks of the [SettingsViewModel]. */
sealed interface SettingsAction {
    /**
     * The enum setters pass the display store's own values through unchanged, so the choices
     * offered are exactly those enums' constants.
     */
    data class SetThemeMode(val value: ThemeMode) : SettingsAction
    data class SetAccentColor(val value: AccentColor) : SettingsAction
    data class SetSpeedUnit(val value: SpeedUnitSetting) : SettingsAction
    data class SetTemperatureUnit(val value: TemperatureUnitSetting) : SettingsAction
    data class SetClock(val value: ClockSetting) : SettingsAction
    data class SetShowClockSeconds(val value: Boolean) : SettingsAction
    data class SetFullscreen(val value: FullscreenSetting) : SettingsAction
    data class SetDockPosition(val value: DockPosition) : SettingsAction
    data class SetDockWidth(val value: DockWidth) : SettingsAction
    /**
     * The UI state reads this flag back from dockPreferences.statusClusterVisible, which the view
     * model merges in apart from the display settings.
     */
    data class SetDockStatusVisible(val value: Boolean) : SettingsAction
    data class SetDriverSide(val value: DriverSide) : SettingsAction
    data class SetMotionTier(val value: MotionTier) : SettingsAction
    data class SetOrientation(val value: OrientationSetting) : SettingsAction
    data class SetUiScale(val value: UiScale) : SettingsAction
    data class SetKeepScreenOn(val value: Boolean) : SettingsAction
    data class SetAssistantLaunch(val value: AssistantLaunchSetting) : SettingsAction
    data class SetMapStyle(val value: MapStyleSetting) : SettingsAction
    data class SetMapSchemeLight(val value: MapColorScheme) : SettingsAction
    data class SetMapSchemeDark(val value: MapColorScheme) : SettingsAction
    /**
     * The Int setters for tilt, zoom and marker position carry raw numbers; these types put no
     * range on them.
     */
    data class SetMapTilt(val value: Int) : SettingsAction
    data class SetMapZoom(val value: Int) : SettingsAction
    data class SetMapNorthUp(val value: Boolean) : SettingsAction
    data class SetMapMarkerPos(val value: Int) : SettingsAction
    data class SetMap3dBuildings(val value: Boolean) : SettingsAction
    data class SetMapTerrain(val value: Boolean) : SettingsAction
    /**
     * The glass and font Int values are likewise unbounded here.
     */
    data class SetGlassBlurRadius(val value: Int) : SettingsAction
    data class SetGlassTintScale(val value: Int) : SettingsAction
    data class SetGlassShowBorder(val value: Boolean) : SettingsAction
    data class SetGlassShadowEnabled(val value: Boolean) : SettingsAction
    data class SetGlassShadowIntensity(val value: Int) : SettingsAction
    data class SetGlassShadowSizeDp(val value: Int) : SettingsAction
    data class SetFontBaseSizeSp(val value: Int) : SettingsAction
    data class SetFontWeightStep(val value: Int) : SettingsAction
    data class SetFontLetterSpacingCentiEm(val value: Int) : SettingsAction
    data class SetShowCalendar(val value: Boolean) : SettingsAction
    data class SetShowWeather(val value: Boolean) : SettingsAction
    data class SetShowMusic(val value: Boolean) : SettingsAction
    data class SetMusicSpectrum(val value: Boolean) : SettingsAction
    data class SetMusicShowAlbum(val value: Boolean) : SettingsAction
    data class SetMusicShowArt(val value: Boolean) : SettingsAction
    data class SetLocationQuality(val value: LocationQualitySetting) : SettingsAction
    /**
     * The interval is a Long in milliseconds, unlike the Int setters around it.
     */
    data class SetLocationIntervalMillis(val value: Long) : SettingsAction
    data class SetLocationMinDistance(val value: Int) : SettingsAction
    data class SetBackgroundRanging(val value: Boolean) : SettingsAction
    data class SetTripAutoReset(val value: TripAutoResetSetting) : SettingsAction
    data class SetTrackRecording(val value: Boolean) : SettingsAction
    data class SetTrackRetention(val value: TrackRetentionSetting) : SettingsAction

    /** Write the track log to the document at [uri]. */
    data class ExportTrackLog(val uri: Uri) : SettingsAction
    /**
     * TrackExportState documents Idle as also covering a cleared history, so clearing goes with
     * the export state returning to Idle.
     */
    data object ClearTrackHistory : SettingsAction
    data class SetMapBackend(val value: MapBackend) : SettingsAction

    /** Store the Google Maps API key [value] and switch to that backend. */
    data class SaveGoogleMapsKey(val value: String) : SettingsAction
    /**
     * Each Clear object pairs with the Save or Set variant just above it and carries no value.
     */
    data object ClearGoogleMapsKey : SettingsAction
    data class SetGoogleMapsMapId(val value: String) : SettingsAction
    data object ClearGoogleMapsMapId : SettingsAction
    data class SetMapTileHost(val value: String) : SettingsAction
    /**
     * Pairs with SetMapTileHost above.
     */
    data object ClearMapTileHost : SettingsAction
    data class SetMapCustomStyleUrl(val value: String) : SettingsAction
    /**
     * Pairs with SetMapCustomStyleUrl above.
     */
    data object ClearMapCustomStyleUrl : SettingsAction
    data class SetGoogleMapsRendering(val value: GoogleMapsRendering) : SettingsAction
    data class SetGoogleMapsMapType(val value: GoogleMapType) : SettingsAction
    data class SetGoogleMapsTraffic(val value: Boolean) : SettingsAction

    /** Hide ([hidden]) or show the calendar [id] on the calendar card. */
    data class SetCalendarHidden(val id: Long, val hidden: Boolean) : SettingsAction
    /**
     * CheckForUpdates and DownloadUpdate are outside needsInstallGrant, so they pass straight
     * through the install-grant wrapper, unlike StartUpdate.
     */
    data object CheckForUpdates : SettingsAction
    data object DownloadUpdate : SettingsAction

    /** Download the offered release and install it once it is ready. */
    data object StartUpdate : SettingsAction
    /**
     * UpdatesShown and UpdatesHidden are sent as a pair by a DisposableEffect when the wrapper
     * enters and leaves composition with showUpdates set. Their span is when offered versions
     * count as seen.
     */
    data object UpdatesShown : SettingsAction
    data object UpdatesHidden : SettingsAction
    /**
     * Without install permission, the wrapper parks this as pending and opens the system page. It
     * re-sends the action only if the permission is then granted.
     */
    data object InstallUpdate : SettingsAction

    /** Install the ready release if [token] is still the one on offer. */
    data class InstallOneTapUpdate(val token: Long) : SettingsAction
    /**
     * The wrapper sends this in place of the parked action when the permission is still missing
     * after the system page returns. The view model keeps an installGrantDeclined flag that feeds
     * the updates state.
     */
    data object InstallGrantDeclined : SettingsAction
    /**
     * true turns on the automatic check; false turns it off.
     */
    data class SetUpdateAutoCheck(val value: Boolean) : SettingsAction
    data object AcknowledgeUpdatedTo : SettingsAction

    /** Reset every store but the dock's. */
    data object ResetToDefaults : SettingsAction

    /** Reset the settings of one section. */
    data class ResetSection(val sectionId: SettingsSectionId) : SettingsAction
    /**
     * Separate from ResetToDefaults, which leaves the dock's store alone, so the dock has its own
     * reset.
     */
    data object ResetDock : SettingsAction
}
