package io.github.talrolix.femto.ui.locale

import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.TemperatureUnitSetting
import java.util.Locale

/**
 * Speeds are stored in metres per second; this picks how they are shown.
 */
enum class SpeedUnit { KILOMETERS_PER_HOUR, MILES_PER_HOUR }

enum class TemperatureUnit { CELSIUS, FAHRENHEIT }

/** Countries whose roads are signed in miles per hour. */
private val MilesCountries = setOf("US", "GB", "LR", "MM")

/** Countries that give temperatures in Fahrenheit. */
private val FahrenheitCountries = setOf("US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH")

/** The unit of this setting; AUTO follows the country of [locale]. */
fun SpeedUnitSetting.resolve(locale: Locale = Locale.getDefault()): SpeedUnit =
    when (this) {
        SpeedUnitSetting.KILOMETERS -> SpeedUnit.KILOMETERS_PER_HOUR
        SpeedUnitSetting.MILES -> SpeedUnit.MILES_PER_HOUR
        // A country outside the set, including a locale with no country, gets km/h.
        SpeedUnitSetting.AUTO ->
            if (locale.country in MilesCountries) SpeedUnit.MILES_PER_HOUR else SpeedUnit.KILOMETERS_PER_HOUR
    }

/** The unit of this setting; AUTO follows the country of [locale]. */
fun TemperatureUnitSetting.resolve(locale: Locale = Locale.getDefault()): TemperatureUnit =
    when (this) {
        TemperatureUnitSetting.CELSIUS -> TemperatureUnit.CELSIUS
        TemperatureUnitSetting.FAHRENHEIT -> TemperatureUnit.FAHRENHEIT
        // Any country outside the Fahrenheit set gets Celsius.
        TemperatureUnitSetting.AUTO ->
            if (locale.country in FahrenheitCountries) TemperatureUnit.FAHRENHEIT else TemperatureUnit.CELSIUS
    }

/**
 * Converts a metres-per-second speed to this unit.
 */
fun SpeedUnit.fromMetersPerSecond(metersPerSecond: Float): Float =
    when (this) {
        // For example, 10 m/s gives 36 km/h.
        SpeedUnit.KILOMETERS_PER_HOUR -> metersPerSecond * 3.6f
        // 3600 seconds divided by 1609.344 metres per mile; 10 m/s gives about 22.4 mph.
        SpeedUnit.MILES_PER_HOUR -> metersPerSecond * 2.2369363f
    }

/** Argument form of [SpeedUnit.fromMetersPerSecond]. */
@JvmName("fromMetersPerSecondOf")
fun fromMetersPerSecond(unit: SpeedUnit, metersPerSecond: Float): Float = unit.fromMetersPerSecond(metersPerSecond)

/**
 * The speed unit's label; it is not translated.
 */
fun SpeedUnit.label(): String =
    when (this) {
        SpeedUnit.KILOMETERS_PER_HOUR -> "km/h"
        SpeedUnit.MILES_PER_HOUR -> "mph"
    }

/** The trip distance label that goes with this speed unit. */
fun SpeedUnit.distanceLabel(): String =
    when (this) {
        SpeedUnit.KILOMETERS_PER_HOUR -> "km"
        SpeedUnit.MILES_PER_HOUR -> "mi"
    }

/** Argument form of [SpeedUnit.distanceLabel]. */
@JvmName("distanceLabelOf")
fun distanceLabel(unit: SpeedUnit): String = unit.distanceLabel()

/** [meters] as a trip distance in this unit's kilometres or miles. */
fun SpeedUnit.tripDistanceFromMeters(meters: Double): Double =
    when (this) {
        SpeedUnit.KILOMETERS_PER_HOUR -> meters / 1000.0
        // One mile is 1609.344 metres, so 5000 m gives about 3.11 mi.
        SpeedUnit.MILES_PER_HOUR -> meters / 1609.344
    }

/** Argument form of [SpeedUnit.tripDistanceFromMeters]. */
@JvmName("tripDistanceFromMetersOf")
fun tripDistanceFromMeters(unit: SpeedUnit, meters: Double): Double = unit.tripDistanceFromMeters(meters)
