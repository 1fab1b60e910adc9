/*
 * Stand-in for MET Norway's locationforecast server (api.met.no), which cannot be reached here.
 * It answers /weatherapi/locationforecast/2.0/complete?lat=..&lon=.. on 127.0.0.1 with 48 hourly
 * steps in the locationforecast JSON shape, computed from the coordinates and the current time
 * (latitude and season set the level, the local solar hour the daily cycle, a smooth function of
 * place and hour the clouds and precipitation). Like the real server it answers 400 for
 * coordinates out of range and 403 without a User-Agent.
 */
package stubs.weather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.round
import kotlin.math.sin

/** The weather stand-in server; [start] returns its port. */
class WeatherStub {
    private var server: HttpServer? = null

    /** Serves on 127.0.0.1:[port] (0 picks a free port) and returns the port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext(FORECAST_PATH) { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return http.address.port
    }

    /** Stops the server. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = query["lat"]?.toDoubleOrNull()
        val lon = query["lon"]?.toDoubleOrNull()
        when {
            exchange.requestHeaders.getFirst("User-Agent").isNullOrBlank() -> reply(exchange, 403, """{"error":"missing User-Agent"}""")
            lat == null || lon == null || abs(lat) > 90 || abs(lon) > 180 -> reply(exchange, 400, """{"error":"invalid coordinates"}""")
            else -> reply(exchange, 200, forecast(lat, lon, Instant.now()))
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val FORECAST_PATH = "/weatherapi/locationforecast/2.0/complete"

        /** The forecast document for [lat]/[lon] as of [now]. */
        fun forecast(lat: Double, lon: Double, now: Instant): String {
            val start = now.truncatedTo(ChronoUnit.HOURS)
            // Always 48 hourly steps; the real server's series runs for days beyond that, with
            // six-hourly steps later on.
            val steps = (0 until 48).joinToString(",") { i -> step(lat, lon, start.plus(i.toLong(), ChronoUnit.HOURS)) }
            // The altitude is always 0 here, where the real server gives the ground height for the
            // point.
            return """{"type":"Feature","geometry":{"type":"Point","coordinates":[${f(lon)},${f(lat)},0]},""" +
                """"properties":{"meta":{"updated_at":"$start","units":{"air_temperature":"celsius",""" +
                """"precipitation_amount":"mm","wind_speed":"m/s","relative_humidity":"%"}},"timeseries":[$steps]}}"""
        }

        private fun step(lat: Double, lon: Double, time: Instant): String {
            val utc = time.atOffset(ZoneOffset.UTC)
            val solarHour = ((utc.hour + lon / 15.0) % 24 + 24) % 24
            // Warm at the equator, cold at the poles; summer in each hemisphere's own half year.
            val season = cos(2 * PI * (utc.dayOfYear - 196) / 365.0) * (if (lat >= 0) 1 else -1) * abs(lat) / 90.0
            val temp = 28 - 0.45 * abs(lat) + 12 * season + 4 * cos(2 * PI * (solarHour - 15) / 24)
            val cloud = (0.5 + 0.5 * sin(lat * 0.7 + lon * 0.3 + time.epochSecond / 3600.0 / 9)).coerceIn(0.0, 1.0)
            val precip = if (cloud > 0.8) round((cloud - 0.8) * 40) / 10.0 else 0.0
            val daylight = sin(PI * (solarHour - 6) / 12)
            val symbol = when {
                precip > 0 && temp <= 0 -> "snow"
                precip >= 1.0 -> "rain"
                precip > 0 -> "lightrain"
                cloud > 0.65 -> "cloudy"
                cloud > 0.4 -> "partlycloudy"
                cloud > 0.2 -> "fair"
                else -> "clearsky"
            }
            val suffix = when {
                symbol in setOf("cloudy", "rain", "lightrain", "snow") -> ""
                daylight > 0 -> "_day"
                else -> "_night"
            }
            // Cloud lowers this clear-sky UV value here, unlike the real field, which assumes no
            // cloud.
            val uv = max(0.0, 10 * daylight * cos(lat * PI / 180) * (1 - 0.6 * cloud))
            val details = listOf(
                "air_temperature" to temp,
                "relative_humidity" to 45 + 50 * cloud,
                "wind_speed" to 2 + 6 * abs(sin(lon * 0.2 + time.epochSecond / 3600.0 / 5)),
                "wind_from_direction" to ((lat * 40 + lon * 20 + time.epochSecond / 3600.0 * 7) % 360 + 360) % 360,
                "cloud_area_fraction" to 100 * cloud,
                "ultraviolet_index_clear_sky" to uv,
            ).joinToString(",") { (k, v) -> "\"$k\":${f(v)}" }
            val next1 = """{"summary":{"symbol_code":"$symbol$suffix"},"details":{"precipitation_amount":${f(precip)},""" +
                """"probability_of_precipitation":${f(100 * max(0.0, cloud - 0.5) * 2)}}}"""
            return """{"time":"$time","data":{"instant":{"details":{$details}},"next_1_hours":$next1,""" +
                """"next_6_hours":{"summary":{"symbol_code":"$symbol$suffix"},"details":{"precipitation_amount":${f(precip * 6)}}}}}"""
        }

        private fun f(value: Double) = String.format(Locale.ROOT, "%.1f", value)
    }
}
