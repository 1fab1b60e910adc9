/*
 * Turns the display, location and update settings into labelled diagnostic facts, each value
 * rendered as text by fact. The functions only read the settings objects they are given.
 */
package io.github.talrolix.femto.data.diagnostics

import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.location.LocationSettings
import io.github.talrolix.femto.data.update.UpdateSettings
import java.time.Instant

/**
 * The Google Maps key is reported only as set or not set, so its value stays out of these facts;
 * dock, map style and panels join several settings into one fact each.
 */
internal fun displaySettingsFacts(settings: DisplaySettings): List<DiagnosticFact> = listOf(
    fact("Theme", settings.themeMode),
    fact("Accent", settings.accentColor),
    fact("UI scale", settings.uiScale),
    fact("Speed unit", settings.speedUnit),
    fact("Temperature unit", settings.temperatureUnit),
    fact("Clock", settings.clock),
    fact("Fullscreen", settings.fullscreen),
    fact("Orientation", settings.orientation),
    fact("Keep screen on", settings.keepScreenOn),
    fact("Dock", "${settings.dockPosition} ${settings.dockWidth}"),
    fact("Motion", settings.motionTier),
    fact("Map backend", settings.mapBackend),
    fact("Map style", "${settings.mapStyle} (${settings.mapSchemeLight}/${settings.mapSchemeDark})"),
    fact("Google Maps key", if (settings.googleMapsApiKey.isEmpty()) "not set" else "set"),
    fact("Panels", "calendar=${settings.showCalendar} weather=${settings.showWeather} music=${settings.showMusic}"),
    fact("Music spectrum", settings.musicSpectrum),
)

/**
 * Interval and distance carry their units as text suffixes, ms and m.
 */
internal fun locationSettingsFacts(settings: LocationSettings): List<DiagnosticFact> = listOf(
    fact("Location quality", settings.quality),
    fact("Location interval", "${settings.intervalMillis} ms"),
    fact("Minimum distance", "${settings.minUpdateDistanceMeters} m"),
    fact("Background ranging", settings.backgroundRangingEnabled),
    fact("Trip auto reset", settings.tripAutoReset),
    fact("Track recording", settings.trackRecordingEnabled),
    fact("Track retention", settings.trackRetention),
)

/**
 * A null last check attempt reads as never; otherwise the epoch milliseconds are shown as an
 * Instant, so 0 gives 1970-01-01T00:00:00Z.
 */
internal fun updateSettingsFacts(settings: UpdateSettings): List<DiagnosticFact> = listOf(
    fact("Update auto-check", settings.autoCheck),
    fact("Last update check", settings.lastCheckAttemptAt?.let { Instant.ofEpochMilli(it) } ?: "never"),
)
