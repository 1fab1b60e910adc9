package io.github.talrolix.femto.ui.home.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.DEFAULT_MAP_MARKER_POS
import io.github.talrolix.femto.data.display.DEFAULT_MAP_TILT_DEG
import io.github.talrolix.femto.data.display.DEFAULT_MAP_ZOOM
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.GoogleMapType
import io.github.talrolix.femto.data.display.GoogleMapsRendering
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.MapColorScheme
import io.github.talrolix.femto.data.display.MapStyleSetting
import io.github.talrolix.femto.ui.theme.accentSeedColor

/**
 * The map settings the panel, the bridge and the page read.
 *
 * @property dark Whether the map draws its dark variant (the style setting, AUTO following the theme).
 * @property accentColors Colours of the ACCENT scheme for [dark].
 */
data class MapConfig(
    val backend: MapBackend = MapBackend.OSM,
    val style: MapStyleSetting = MapStyleSetting.AUTO,
    val schemeLight: MapColorScheme = MapColorScheme.ACCENT,
    val schemeDark: MapColorScheme = MapColorScheme.ACCENT,
    val dark: Boolean = false,
    val tiltDeg: Int = DEFAULT_MAP_TILT_DEG,
    val zoom: Int = DEFAULT_MAP_ZOOM,
    val northUp: Boolean = false,
    val markerPos: Int = DEFAULT_MAP_MARKER_POS,
    val buildings3d: Boolean = true,
    val terrain: Boolean = false,
    val googleMapsApiKey: String = "",
    val googleMapsMapId: String = "",
    val googleMapsRendering: GoogleMapsRendering = GoogleMapsRendering.AUTO,
    val googleMapsMapType: GoogleMapType = GoogleMapType.ROADMAP,
    val googleMapsTraffic: Boolean = false,
    val tileHost: String = "",
    val customStyleUrl: String = "",
    val accentColors: AccentMapColors = accentMapColors(accentSeedColor(AccentColor.DYNAMIC), dark),
) {
    /** The colour scheme in use: the dark one on the dark map. */
    val scheme: MapColorScheme get() = if (dark) schemeDark else schemeLight
}

/**
 * Only dark is derived here, and every other field is copied from the settings unchanged.
 */
internal fun mapConfigOf(settings: DisplaySettings, darkTheme: Boolean): MapConfig {
    // AUTO follows the app theme, while LIGHT and DARK ignore it.
    val dark =
        when (settings.mapStyle) {
            MapStyleSetting.AUTO -> darkTheme
            MapStyleSetting.LIGHT -> false
            MapStyleSetting.DARK -> true
        }
    return MapConfig(
        backend = settings.mapBackend,
        style = settings.mapStyle,
        schemeLight = settings.mapSchemeLight,
        schemeDark = settings.mapSchemeDark,
        dark = dark,
        tiltDeg = settings.mapTiltDeg,
        zoom = settings.mapZoom,
        northUp = settings.mapNorthUp,
        markerPos = settings.mapMarkerPos,
        buildings3d = settings.map3dBuildings,
        terrain = settings.mapTerrain,
        googleMapsApiKey = settings.googleMapsApiKey,
        googleMapsMapId = settings.googleMapsMapId,
        googleMapsRendering = settings.googleMapsRendering,
        googleMapsMapType = settings.googleMapsMapType,
        googleMapsTraffic = settings.googleMapsTraffic,
        tileHost = settings.mapTileHost,
        customStyleUrl = settings.mapCustomStyleUrl,
        accentColors = accentMapColors(accentSeedColor(settings.accentColor), dark),
    )
}

/** The ACCENT scheme: neutral light or dark map colours tinted with [accent]. */
internal fun accentMapColors(accent: Color, dark: Boolean): AccentMapColors {
    // The alpha is masked off, so the result is always six hex digits; for example, base
    // 0xFF0A0B0C at amount 0 gives "#0A0B0C".
    fun tint(base: Long, amount: Float): String = "#%06X".format(lerp(Color(base), accent, amount).toArgb() and 0xFFFFFF)
    // The accent colours must be rebuilt whenever dark changes, because the light and dark sets
    // use different bases.
    return if (dark) {
        AccentMapColors(
            background = tint(0xFF121416, 0.04f),
            water = tint(0xFF0E1A24, 0.30f),
            land = tint(0xFF171A1D, 0.08f),
            roadMajor = tint(0xFF4A5058, 0.55f),
            roadMinor = tint(0xFF2C3136, 0.15f),
            roadCasing = tint(0xFF0A0B0C, 0.0f),
            building = tint(0xFF1F2327, 0.10f),
            label = tint(0xFFC9CED4, 0.20f),
        )
    } else {
        AccentMapColors(
            background = tint(0xFFF4F3F0, 0.03f),
            water = tint(0xFFC4DAE8, 0.30f),
            land = tint(0xFFECEBE6, 0.06f),
            roadMajor = tint(0xFFFFFFFF, 0.45f),
            roadMinor = tint(0xFFFFFFFF, 0.08f),
            roadCasing = tint(0xFFD2D0CA, 0.10f),
            building = tint(0xFFDFDCD5, 0.08f),
            label = tint(0xFF3C4046, 0.25f),
        )
    }
}

/** The tile hosts to try, in order: the user's own (if set), then the build's default. */
internal fun tileHostsOf(config: MapConfig): List<String> =
    listOfNotNull(config.tileHost.trim().trimEnd('/').ifEmpty { null }, BuildConfig.MAP_TILE_HOST).distinct()

/** The host for retry [attempt]: the hosts take turns, starting with the first. */
internal fun tileHostForAttempt(hosts: List<String>, attempt: Int): String =
    if (hosts.isEmpty()) BuildConfig.MAP_TILE_HOST else hosts[attempt.mod(hosts.size)]

/** The style URL of the OSM map for [config] served from [tileHost]. */
internal fun styleUrlOf(config: MapConfig, tileHost: String): String =
    when (config.scheme) {
        // ACCENT loads a plain host style and the page recolours it with accentColors, which are
        // sent separately in the page config.
        MapColorScheme.ACCENT -> if (config.dark) "$tileHost/styles/dark" else "$tileHost/styles/positron"
        MapColorScheme.POSITRON -> "$tileHost/styles/positron"
        MapColorScheme.BRIGHT -> "$tileHost/styles/bright"
        MapColorScheme.LIBERTY -> "$tileHost/styles/liberty"
        // This URL ignores tileHost, so stepping through the tile hosts on retry never changes
        // this style.
        MapColorScheme.DARK_MATTER -> "https://basemaps.cartocdn.com/gl/dark-matter-gl-style/style.json"
        MapColorScheme.DARK -> "$tileHost/styles/dark"
        MapColorScheme.FIORD -> "$tileHost/styles/fiord"
        // A blank custom URL falls back to the same styles ACCENT uses.
        MapColorScheme.CUSTOM -> config.customStyleUrl.ifBlank { if (config.dark) "$tileHost/styles/dark" else "$tileHost/styles/positron" }
    }

/** URL schemes a user's tap on a map link may open in another app (the attribution links). */
internal val BROWSER_SCHEMES: Set<String> = setOf("http", "https")
