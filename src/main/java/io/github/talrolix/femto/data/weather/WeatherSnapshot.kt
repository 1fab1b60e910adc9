package io.github.talrolix.femto.data.weather

import java.time.Duration
import java.time.Instant

/**
 * Maximum age for a [WeatherSnapshot] to be considered fresh. A snapshot older than this is treated as
 * stale by [isStale].
 */
val WEATHER_STALE_THRESHOLD: Duration = Duration.ofMinutes(60)

/** True when this snapshot was fetched at least [WEATHER_STALE_THRESHOLD] before [now]. */
fun WeatherSnapshot.isStale(now: Instant): Boolean = Duration.between(fetchedAt, now).abs() >= WEATHER_STALE_THRESHOLD

/**
 * One forecast for one place, as the weather card shows it. Temperatures are in °C, wind in m/s,
 * precipitation in mm; a value the forecast leaves out is null.
 */
data class WeatherSnapshot(
    /** When this forecast was fetched; [isStale] measures from here. */
    val fetchedAt: Instant,
    /** Current air temperature. */
    val temperatureC: Double,
    /** MET Norway symbol code for the coming hour, e.g. "partlycloudy_day". */
    val symbolCode: String?,
    /** [symbolCode] sorted into the card's condition names. */
    val condition: WeatherCondition,
    /** Highest temperature forecast for the rest of today. */
    val highC: Double?,
    /** Lowest temperature forecast for the rest of today. */
    val lowC: Double?,
    /** Relative humidity in percent. */
    val humidityPercent: Double?,
    /** Wind speed. */
    val windSpeedMps: Double?,
    /** Direction the wind blows from, degrees clockwise from north. */
    val windFromDeg: Double?,
    /** UV index for a clear sky. */
    val uvIndex: Double?,
    /** Precipitation expected in the coming hour. */
    val precipitationMm: Double?,
    /** Chance of precipitation in the coming hour, in percent. */
    val precipitationProbabilityPercent: Double?,
    /** Today's sunrise and sunset at this place, in the device's time zone. */
    val sun: SunTimes?,
    /** The coming hours, first entry the current hour; feeds the temperature curve. */
    val hourly: List<HourlyForecast>,
    /** The first precipitation due in the coming hours, or null when none is. */
    val nowcast: PrecipitationNowcast?,
)

/** One hour of the forecast. */
data class HourlyForecast(
    val time: Instant,
    val temperatureC: Double,
    val symbolCode: String?,
    val precipitationMm: Double?,
    val precipitationProbabilityPercent: Double?,
)

/** The next rain or snow: [startsAt] is the start of its hour (now or later). */
data class PrecipitationNowcast(
    val startsAt: Instant,
    val snow: Boolean,
    val probabilityPercent: Double?,
)

/** Condition names of the weather card (weather_cond_* strings); MET has no snow-grains symbol. */
enum class WeatherCondition {
    SUNNY,
    PARTLY_CLOUDY,
    CLOUDY,
    FOG,
    DRIZZLE,
    RAIN,
    RAIN_SHOWERS,
    FREEZING_RAIN,
    SNOW,
    SNOW_GRAINS,
    SNOW_SHOWERS,
    THUNDERSTORM,
    UNKNOWN,
    ;

    companion object {
        /** Sorts a MET Norway symbol code (suffix _day/_night/_polartwilight ignored). */
        fun fromSymbolCode(code: String?): WeatherCondition {
            val base = code?.substringBefore('_') ?: return UNKNOWN
            return when {
                "thunder" in base -> THUNDERSTORM
                base == "clearsky" || base == "fair" -> SUNNY
                base == "partlycloudy" -> PARTLY_CLOUDY
                base == "cloudy" -> CLOUDY
                base == "fog" -> FOG
                base == "lightrain" -> DRIZZLE
                base.endsWith("rainshowers") -> RAIN_SHOWERS
                base.endsWith("rain") -> RAIN
                "sleet" in base -> FREEZING_RAIN
                base.endsWith("snowshowers") -> SNOW_SHOWERS
                base.endsWith("snow") -> SNOW
                else -> UNKNOWN
            }
        }
    }
}
