package io.github.talrolix.femto.data.display

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow

/**
 * Tag for log output from this file's display-preference code.
 */
private const val TAG = "DisplayPreferences"

/** DataStore holding the display settings; drops retired Mapbox keys on migration. */
internal val Context.displayDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "display_preferences",
    produceMigrations = { listOf(RetiredMapboxKeysMigration) },
)

/**
 * The display settings store: [settings] decodes the DataStore, and each setter writes one value in
 * one edit through the helper beside it.
 */
class DisplayPreferences(context: Context) {
    private val store = context.displayDataStore

    /** The current display settings, decoded afresh for each stored snapshot. */
    val settings: Flow<DisplaySettings> = DisplaySettingsFlow(store.data)

    /** Stores the theme mode. */
    suspend fun setThemeMode(value: ThemeMode) {
        store.edit { it.setThemeMode(value) }
    }

    /** Stores the accent color. */
    suspend fun setAccentColor(value: AccentColor) {
        store.edit { setAccentColor(it, value) }
    }

    /** Stores the speed unit. */
    suspend fun setSpeedUnit(value: SpeedUnitSetting) {
        store.edit(setSpeedUnitEdit(value))
    }

    /** Stores the temperature unit. */
    suspend fun setTemperatureUnit(value: TemperatureUnitSetting) {
        store.edit { it.setTemperatureUnit(value) }
    }

    /** Stores the clock format. */
    suspend fun setClock(value: ClockSetting) {
        store.edit { setClock(it, value) }
    }

    /** Stores whether the clock shows seconds. */
    suspend fun setShowClockSeconds(value: Boolean) {
        store.edit(setShowClockSecondsEdit(value))
    }

    /** Stores the fullscreen mode. */
    suspend fun setFullscreen(value: FullscreenSetting) {
        store.edit { it.setFullscreen(value) }
    }

    /** Stores the dock's screen edge. */
    suspend fun setDockPosition(value: DockPosition) {
        store.edit { setDockPosition(it, value) }
    }

    /** Stores the dock width. */
    suspend fun setDockWidth(value: DockWidth) {
        store.edit { setDockWidth(it, value) }
    }

    /** Stores the driver side. */
    suspend fun setDriverSide(value: DriverSide) {
        store.edit { setDriverSide(it, value) }
    }

    /** Stores the motion tier. */
    suspend fun setMotionTier(value: MotionTier) {
        store.edit(setMotionTierEdit(value))
    }

    /** Stores the screen orientation. */
    suspend fun setOrientation(value: OrientationSetting) {
        store.edit(setOrientationEdit(value))
    }

    /** Stores the UI scale. */
    suspend fun setUiScale(value: UiScale) {
        store.edit { it.setUiScale(value) }
    }

    /** Stores whether the screen stays on. */
    suspend fun setKeepScreenOn(value: Boolean) {
        store.edit { it.setKeepScreenOn(value) }
    }

    /** Stores how the assistant is launched. */
    suspend fun setAssistantLaunch(value: AssistantLaunchSetting) {
        store.edit { setAssistantLaunch(it, value) }
    }

    /** Stores the map style. */
    suspend fun setMapStyle(value: MapStyleSetting) {
        store.edit { it.setMapStyle(value) }
    }

    /** Stores the map color scheme used in light mode. */
    suspend fun setMapSchemeLight(value: MapColorScheme) {
        store.edit { it.setMapSchemeLight(value) }
    }

    /** Stores the map color scheme used in dark mode. */
    suspend fun setMapSchemeDark(value: MapColorScheme) {
        store.edit { it.setMapSchemeDark(value) }
    }

    /** Stores the map tilt in degrees. */
    suspend fun setMapTilt(value: Int) {
        store.edit(setMapTiltEdit(value))
    }

    /** Stores the map zoom level. */
    suspend fun setMapZoom(value: Int) {
        store.edit(setMapZoomEdit(value))
    }

    /** Stores whether the map keeps north up. */
    suspend fun setMapNorthUp(value: Boolean) {
        store.edit { it.setMapNorthUp(value) }
    }

    /** Stores the map marker position. */
    suspend fun setMapMarkerPos(value: Int) {
        store.edit { it.setMapMarkerPos(value) }
    }

    /** Stores whether the map shows 3D buildings. */
    suspend fun setMap3dBuildings(value: Boolean) {
        store.edit { it.setMap3dBuildings(value) }
    }

    /** Stores whether the map shows terrain. */
    suspend fun setMapTerrain(value: Boolean) {
        store.edit { it.setMapTerrain(value) }
    }

    /** Stores the Glass blur radius (dp). */
    suspend fun setGlassBlurRadius(value: Int) {
        store.edit { it.setGlassBlurRadius(value) }
    }

    /** Stores the Glass tint scale. */
    suspend fun setGlassTintScale(value: Int) {
        store.edit { it.setGlassTintScale(value) }
    }

    /** Stores whether Glass surfaces show a border. */
    suspend fun setGlassShowBorder(value: Boolean) {
        store.edit { it.setGlassShowBorder(value) }
    }

    /** Stores whether Glass surfaces cast a shadow. */
    suspend fun setGlassShadowEnabled(value: Boolean) {
        store.edit { it.setGlassShadowEnabled(value) }
    }

    /** Stores the Glass shadow intensity. */
    suspend fun setGlassShadowIntensity(value: Int) {
        store.edit { it.setGlassShadowIntensity(value) }
    }

    /** Stores the Glass shadow size (dp). */
    suspend fun setGlassShadowSizeDp(value: Int) {
        store.edit { it.setGlassShadowSizeDp(value) }
    }

    /** Stores the base font size (sp). */
    suspend fun setFontBaseSizeSp(value: Int) {
        store.edit { setFontBaseSizeSp(it, value) }
    }

    /** Stores the font weight step. */
    suspend fun setFontWeightStep(value: Int) {
        store.edit { setFontWeightStep(it, value) }
    }

    /** Stores the letter spacing in hundredths of an em. */
    suspend fun setFontLetterSpacingCentiEm(value: Int) {
        store.edit { setFontLetterSpacingCentiEm(it, value) }
    }

    /** Stores whether the Calendar card shows. */
    suspend fun setShowCalendar(value: Boolean) {
        store.edit(setShowCalendarEdit(value))
    }

    /** Stores whether the Weather card shows. */
    suspend fun setShowWeather(value: Boolean) {
        store.edit(setShowWeatherEdit(value))
    }

    /** Stores whether the Music card shows. */
    suspend fun setShowMusic(value: Boolean) {
        store.edit(setShowMusicEdit(value))
    }

    /** Stores whether the Music card shows the spectrum. */
    suspend fun setMusicSpectrum(value: Boolean) {
        store.edit(setMusicSpectrumEdit(value))
    }

    /** Stores whether the Music card shows the album. */
    suspend fun setMusicShowAlbum(value: Boolean) {
        store.edit(setMusicShowAlbumEdit(value))
    }

    /** Stores whether the Music card shows the album art. */
    suspend fun setMusicShowArt(value: Boolean) {
        store.edit(setMusicShowArtEdit(value))
    }

    /** Stores the map backend. */
    suspend fun setMapBackend(value: MapBackend) {
        store.edit { it.setMapBackend(value) }
    }

    /** Stores the Google Maps API key. */
    suspend fun setGoogleMapsApiKey(value: String) {
        store.edit { it.setGoogleMapsApiKey(value) }
    }

    /** Stores the Google Maps map id. */
    suspend fun setGoogleMapsMapId(value: String) {
        store.edit { it.setGoogleMapsMapId(value) }
    }

    /** Stores the map tile host. */
    suspend fun setMapTileHost(value: String) {
        store.edit { it.setMapTileHost(value) }
    }

    /** Stores the custom map style URL. */
    suspend fun setMapCustomStyleUrl(value: String) {
        store.edit { it.setMapCustomStyleUrl(value) }
    }

    /** Stores the Google Maps rendering mode. */
    suspend fun setGoogleMapsRendering(value: GoogleMapsRendering) {
        store.edit { it.setGoogleMapsRendering(value) }
    }

    /** Stores the Google Maps map type. */
    suspend fun setGoogleMapsMapType(value: GoogleMapType) {
        store.edit { it.setGoogleMapsMapType(value) }
    }

    /** Stores whether Google Maps shows traffic. */
    suspend fun setGoogleMapsTraffic(value: Boolean) {
        store.edit { it.setGoogleMapsTraffic(value) }
    }

    /** Restores every display setting to its default. */
    suspend fun resetToDefaults() {
        store.edit { resetToDefaults(it) }
    }

    /** Restores the settings stored under [keys] to their defaults. */
    suspend fun resetKeys(keys: Set<Preferences.Key<*>>) {
        store.edit { resetKeys(it, keys) }
    }

    /** Steps the map zoom by [delta] within 12..19. */
    suspend fun adjustMapZoom(delta: Int) {
        store.edit { adjustMapZoom(it, delta) }
    }

    /** Flips the map north-up setting. */
    suspend fun toggleMapNorthUp() {
        store.edit { it.toggleMapNorthUp() }
    }

    /** The keys of the stored display settings. */
    companion object {
        val THEME_KEY = stringPreferencesKey("theme_mode")
        val ACCENT_KEY = stringPreferencesKey("accent_color")
        val UI_SCALE_KEY = stringPreferencesKey("ui_scale")
        val SPEED_KEY = stringPreferencesKey("speed_unit")
        val TEMPERATURE_KEY = stringPreferencesKey("temperature_unit")
        val CLOCK_KEY = stringPreferencesKey("clock")
        val SHOW_CLOCK_SECONDS_KEY = booleanPreferencesKey("show_clock_seconds")
        val FULLSCREEN_KEY = stringPreferencesKey("fullscreen")
        val DOCK_POSITION_KEY = stringPreferencesKey("dock_position")
        val DOCK_WIDTH_KEY = stringPreferencesKey("dock_width")
        val DRIVER_SIDE_KEY = stringPreferencesKey("driver_side")
        val MOTION_TIER_KEY = stringPreferencesKey("motion_tier")
        val ORIENTATION_KEY = stringPreferencesKey("orientation")
        val KEEP_SCREEN_ON_KEY = booleanPreferencesKey("keep_screen_on")
        val ASSISTANT_LAUNCH_KEY = stringPreferencesKey("assistant_launch")
        val MAP_STYLE_KEY = stringPreferencesKey("map_style")
        val MAP_SCHEME_LIGHT_KEY = stringPreferencesKey("map_scheme_light")
        val MAP_SCHEME_DARK_KEY = stringPreferencesKey("map_scheme_dark")
        val MAP_TILT_KEY = intPreferencesKey("map_tilt_deg")
        val MAP_ZOOM_KEY = intPreferencesKey("map_zoom")
        val MAP_NORTH_UP_KEY = booleanPreferencesKey("map_north_up")
        val MAP_MARKER_POS_KEY = intPreferencesKey("map_marker_pos")
        val MAP_3D_BUILDINGS_KEY = booleanPreferencesKey("map_3d_buildings")
        val MAP_TERRAIN_KEY = booleanPreferencesKey("map_terrain")
        val GLASS_BLUR_KEY = intPreferencesKey("glass_blur_radius")
        val GLASS_TINT_KEY = intPreferencesKey("glass_tint_scale")
        val GLASS_SHOW_BORDER_KEY = booleanPreferencesKey("glass_show_border")
        val GLASS_SHADOW_ENABLED_KEY = booleanPreferencesKey("glass_shadow_enabled")
        val GLASS_SHADOW_INTENSITY_KEY = intPreferencesKey("glass_shadow_intensity")
        val GLASS_SHADOW_SIZE_KEY = intPreferencesKey("glass_shadow_size_dp")
        val FONT_BASE_SIZE_KEY = intPreferencesKey("font_base_size_sp")
        val FONT_WEIGHT_STEP_KEY = intPreferencesKey("font_weight_step")
        val FONT_LETTER_SPACING_KEY = intPreferencesKey("font_letter_spacing_centi_em")
        val SHOW_CALENDAR_KEY = booleanPreferencesKey("show_calendar")
        val SHOW_WEATHER_KEY = booleanPreferencesKey("show_weather")
        val SHOW_MUSIC_KEY = booleanPreferencesKey("show_music")
        val MUSIC_SPECTRUM_KEY = booleanPreferencesKey("music_spectrum")
        val MUSIC_SHOW_ALBUM_KEY = booleanPreferencesKey("music_show_album")
        val MUSIC_SHOW_ART_KEY = booleanPreferencesKey("music_show_art")
        val MAP_BACKEND_KEY = stringPreferencesKey("map_backend")
        val GOOGLE_MAPS_API_KEY_KEY = stringPreferencesKey("google_maps_api_key")
        val GOOGLE_MAPS_MAP_ID_KEY = stringPreferencesKey("google_maps_map_id")
        val GOOGLE_MAPS_RENDERING_KEY = stringPreferencesKey("google_maps_rendering")
        val GOOGLE_MAPS_MAP_TYPE_KEY = stringPreferencesKey("google_maps_map_type")
        val GOOGLE_MAPS_TRAFFIC_KEY = booleanPreferencesKey("google_maps_traffic")
        val MAP_TILE_HOST_KEY = stringPreferencesKey("map_tile_host")
        val MAP_CUSTOM_STYLE_URL_KEY = stringPreferencesKey("map_custom_style_url")
    }
}
