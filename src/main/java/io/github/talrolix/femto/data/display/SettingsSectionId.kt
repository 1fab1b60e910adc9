/*
 * Groups the display preference keys by the settings page that shows them, so each page can be
 * handled on its own. Each entry holds a set of DisplayPreferences keys. LOCATION and UPDATES hold
 * empty sets since their settings sit in other stores. A display key only counts as part of a page
 * when it is listed in that page's set here.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.Preferences

/** A settings page that can be reset on its own, with the display keys its page shows. */
enum class SettingsSectionId(val displayKeys: Set<Preferences.Key<*>>) {
    /**
     * Theme, accent, scale and motion, the glass surface's blur, tint, border and shadow, and the
     * font's base size, weight step and letter spacing.
     */
    APPEARANCE(
        setOf(
            DisplayPreferences.THEME_KEY,
            DisplayPreferences.ACCENT_KEY,
            DisplayPreferences.UI_SCALE_KEY,
            DisplayPreferences.MOTION_TIER_KEY,
            DisplayPreferences.GLASS_BLUR_KEY,
            DisplayPreferences.GLASS_TINT_KEY,
            DisplayPreferences.GLASS_SHOW_BORDER_KEY,
            DisplayPreferences.GLASS_SHADOW_ENABLED_KEY,
            DisplayPreferences.GLASS_SHADOW_INTENSITY_KEY,
            DisplayPreferences.GLASS_SHADOW_SIZE_KEY,
            DisplayPreferences.FONT_BASE_SIZE_KEY,
            DisplayPreferences.FONT_WEIGHT_STEP_KEY,
            DisplayPreferences.FONT_LETTER_SPACING_KEY,
        ),
    ),
    /**
     * Window and layout behaviour: fullscreen, orientation, screen-on, dock position and width,
     * driver side and assistant launch.
     */
    SCREEN(
        setOf(
            DisplayPreferences.FULLSCREEN_KEY,
            DisplayPreferences.ORIENTATION_KEY,
            DisplayPreferences.KEEP_SCREEN_ON_KEY,
            DisplayPreferences.DOCK_POSITION_KEY,
            DisplayPreferences.DOCK_WIDTH_KEY,
            DisplayPreferences.DRIVER_SIDE_KEY,
            DisplayPreferences.ASSISTANT_LAUNCH_KEY,
        ),
    ),
    /**
     * Speed, temperature and clock formats, plus whether the clock shows seconds.
     */
    UNITS(
        setOf(
            DisplayPreferences.SPEED_KEY,
            DisplayPreferences.TEMPERATURE_KEY,
            DisplayPreferences.CLOCK_KEY,
            DisplayPreferences.SHOW_CLOCK_SECONDS_KEY,
        ),
    ),
    /**
     * Camera and style keys, the backend choice, the Google Maps key, map ID, rendering, type and
     * traffic, and the tile host and custom style URL all belong to this page.
     */
    MAP(
        setOf(
            DisplayPreferences.MAP_STYLE_KEY,
            DisplayPreferences.MAP_SCHEME_LIGHT_KEY,
            DisplayPreferences.MAP_SCHEME_DARK_KEY,
            DisplayPreferences.MAP_TILT_KEY,
            DisplayPreferences.MAP_ZOOM_KEY,
            DisplayPreferences.MAP_NORTH_UP_KEY,
            DisplayPreferences.MAP_MARKER_POS_KEY,
            DisplayPreferences.MAP_3D_BUILDINGS_KEY,
            DisplayPreferences.MAP_TERRAIN_KEY,
            DisplayPreferences.MAP_BACKEND_KEY,
            DisplayPreferences.GOOGLE_MAPS_API_KEY_KEY,
            DisplayPreferences.GOOGLE_MAPS_MAP_ID_KEY,
            DisplayPreferences.GOOGLE_MAPS_RENDERING_KEY,
            DisplayPreferences.GOOGLE_MAPS_MAP_TYPE_KEY,
            DisplayPreferences.GOOGLE_MAPS_TRAFFIC_KEY,
            DisplayPreferences.MAP_TILE_HOST_KEY,
            DisplayPreferences.MAP_CUSTOM_STYLE_URL_KEY,
        ),
    ),

    /** Location settings live in their own store; no display keys. */
    LOCATION(emptySet()),
    /**
     * Which panels show, plus the music panel's spectrum, album and art options.
     */
    PANELS(
        setOf(
            DisplayPreferences.SHOW_CALENDAR_KEY,
            DisplayPreferences.SHOW_WEATHER_KEY,
            DisplayPreferences.SHOW_MUSIC_KEY,
            DisplayPreferences.MUSIC_SPECTRUM_KEY,
            DisplayPreferences.MUSIC_SHOW_ALBUM_KEY,
            DisplayPreferences.MUSIC_SHOW_ART_KEY,
        ),
    ),

    /** Update settings live in their own store; no display keys. */
    UPDATES(emptySet()),
}
