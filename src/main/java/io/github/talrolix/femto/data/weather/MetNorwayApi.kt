package io.github.talrolix.femto.data.weather

import android.util.Log
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

private const val TAG = "MetNorwayApi"

/**
 * Path of the complete variant of the location forecast endpoint.
 */
private const val FORECAST_PATH = "/weatherapi/locationforecast/2.0/complete"

/** Formats a coordinate to four decimal places without grouping or locale digits. */
private fun coordinate(value: Double): String = String.format(Locale.ROOT, "%.4f", value)

/** How many coming hours the snapshot keeps for the curve and the nowcast. */
private const val HOURLY_COUNT = 24

/** How far ahead the nowcast looks for precipitation. */
private const val NOWCAST_HOURS = 6

private val json = Json { ignoreUnknownKeys = true }

/**
 * Client of MET Norway's locationforecast API at [baseUrl]; every request carries [userAgent],
 * as the API's terms ask.
 */
class MetNorwayApi(
    private val httpClient: OkHttpClient,
    private val baseUrl: String,
    private val userAgent: String,
) {
    /** The forecast for [lat]/[lon] as seen at [now], or null when the request or parsing fails. */
    suspend fun forecast(lat: Double, lon: Double, now: Instant): WeatherSnapshot? =
        try {
            val body = withContext(Dispatchers.IO) { fetch(lat, lon) }
            json.decodeFromString<ForecastResponse>(body).toSnapshot(lat, lon, now, ZoneId.systemDefault())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "forecast failed", e)
            null
        }

    private fun fetch(lat: Double, lon: Double): String {
        val url = "${baseUrl.trimEnd('/')}$FORECAST_PATH?lat=${coordinate(lat)}&lon=${coordinate(lon)}"
        val request = Request.Builder().url(url).header("User-Agent", userAgent).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return response.body?.string() ?: throw IOException("empty body")
        }
    }
}

/** Builds the snapshot from the entry current at [now] and the ones after it. */
private fun ForecastResponse.toSnapshot(lat: Double, lon: Double, now: Instant, zone: ZoneId): WeatherSnapshot? {
    val series = properties.timeseries.map { Instant.parse(it.time) to it.data }
    // The current entry is the last one that has begun; a series starting later begins at its first.
    val startIndex = series.indexOfLast { !it.first.isAfter(now) }.coerceAtLeast(0)
    val coming = series.drop(startIndex)
    val (_, current) = coming.firstOrNull() ?: return null
    val details = current.instant.details
    val temperature = details.airTemperature ?: return null
    val today = now.atZone(zone).toLocalDate()
    val todayTemps = coming.filter { it.first.atZone(zone).toLocalDate() == today }
        .mapNotNull { it.second.instant.details.airTemperature }
    val hourly = coming.take(HOURLY_COUNT).mapNotNull { (time, data) ->
        val hourTemp = data.instant.details.airTemperature ?: return@mapNotNull null
        HourlyForecast(
            time = time,
            temperatureC = hourTemp,
            symbolCode = data.next1Hours?.summary?.symbolCode,
            precipitationMm = data.next1Hours?.details?.precipitationAmount,
            precipitationProbabilityPercent = data.next1Hours?.details?.probabilityOfPrecipitation,
        )
    }
    val symbol = current.next1Hours?.summary?.symbolCode ?: current.next6Hours?.summary?.symbolCode
    return WeatherSnapshot(
        fetchedAt = now,
        temperatureC = temperature,
        symbolCode = symbol,
        condition = WeatherCondition.fromSymbolCode(symbol),
        highC = todayTemps.maxOrNull(),
        lowC = todayTemps.minOrNull(),
        humidityPercent = details.relativeHumidity,
        windSpeedMps = details.windSpeed,
        windFromDeg = details.windFromDirection,
        uvIndex = details.ultravioletIndexClearSky,
        precipitationMm = current.next1Hours?.details?.precipitationAmount,
        precipitationProbabilityPercent = current.next1Hours?.details?.probabilityOfPrecipitation,
        sun = sunTimes(lat, lon, today, zone),
        hourly = hourly,
        nowcast = nowcastOf(hourly),
    )
}

/** The first of the next [NOWCAST_HOURS] hours with precipitation; snow when its symbol says so. */
private fun nowcastOf(hourly: List<HourlyForecast>): PrecipitationNowcast? =
    hourly.take(NOWCAST_HOURS)
        .firstOrNull { (it.precipitationMm ?: 0.0) > 0.0 }
        ?.let { hour ->
            val condition = WeatherCondition.fromSymbolCode(hour.symbolCode)
            PrecipitationNowcast(
                startsAt = hour.time,
                snow = condition == WeatherCondition.SNOW || condition == WeatherCondition.SNOW_SHOWERS,
                probabilityPercent = hour.precipitationProbabilityPercent,
            )
        }

/**
 * Sunrise and sunset for [date] at [lat]/[lon] by the sunrise equation (good to about a minute);
 * a time is null on a day the sun does not rise or set.
 */
@Suppress("MagicNumber")
private fun sunTimes(lat: Double, lon: Double, date: LocalDate, zone: ZoneId): SunTimes {
    // Days since J2000.0 at the date's noon, shifted by the longitude to the local mean solar noon.
    val meanNoon = (date.toEpochDay() - 10_957) - lon / 360.0
    val anomaly = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360.0)
    val centre = 1.9148 * sin(anomaly) + 0.02 * sin(2 * anomaly) + 0.0003 * sin(3 * anomaly)
    val eclipticLon = Math.toRadians((Math.toDegrees(anomaly) + centre + 180.0 + 102.9372) % 360.0)
    val transit = 2_451_545.0 + meanNoon + 0.0053 * sin(anomaly) - 0.0069 * sin(2 * eclipticLon)
    val declination = asin(sin(eclipticLon) * sin(Math.toRadians(23.4397)))
    val phi = Math.toRadians(lat)
    val cosHourAngle = (sin(Math.toRadians(-0.833)) - sin(phi) * sin(declination)) / (cos(phi) * cos(declination))
    if (abs(cosHourAngle) > 1.0) return SunTimes(sunrise = null, sunset = null)
    val halfDay = Math.toDegrees(acos(cosHourAngle)) / 360.0
    fun toLocalTime(julian: Double) =
        Instant.ofEpochMilli(((julian - 2_440_587.5) * Duration.ofDays(1).toMillis()).toLong())
            .atZone(zone).toLocalTime().withNano(0)
    return SunTimes(sunrise = toLocalTime(transit - halfDay), sunset = toLocalTime(transit + halfDay))
}

@Serializable
private class ForecastResponse(val properties: ForecastProperties)

@Serializable
private class ForecastProperties(val timeseries: List<ForecastStep> = emptyList())

@Serializable
private class ForecastStep(val time: String, val data: ForecastData)

@Serializable
private class ForecastData(
    val instant: InstantData,
    @SerialName("next_1_hours") val next1Hours: PeriodData? = null,
    @SerialName("next_6_hours") val next6Hours: PeriodData? = null,
)

@Serializable
private class InstantData(val details: InstantDetails = InstantDetails())

@Serializable
private class InstantDetails(
    @SerialName("air_temperature") val airTemperature: Double? = null,
    @SerialName("relative_humidity") val relativeHumidity: Double? = null,
    @SerialName("wind_speed") val windSpeed: Double? = null,
    @SerialName("wind_from_direction") val windFromDirection: Double? = null,
    @SerialName("ultraviolet_index_clear_sky") val ultravioletIndexClearSky: Double? = null,
)

@Serializable
private class PeriodData(val summary: PeriodSummary? = null, val details: PeriodDetails? = null)

@Serializable
private class PeriodSummary(@SerialName("symbol_code") val symbolCode: String? = null)

@Serializable
private class PeriodDetails(
    @SerialName("precipitation_amount") val precipitationAmount: Double? = null,
    @SerialName("probability_of_precipitation") val probabilityOfPrecipitation: Double? = null,
)
