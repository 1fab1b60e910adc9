/*
 * Renders a WeatherSnapshot two ways: a compact card (WeatherCard) and a scrollable expanded panel
 * (WeatherPanel). Both use transparent Surfaces over glassChrome and share private helpers for the
 * high/low line, sunrise/sunset, and labelled metric cells. They also share formatTemperature and
 * the exhaustive condition-to-label and condition-to-icon mappings. A null optional field hides
 * its row or cell rather than showing a placeholder. The card alone handles a missing snapshot;
 * the panel requires one.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Cloud
import com.composables.icons.lucide.CloudDrizzle
import com.composables.icons.lucide.CloudFog
import com.composables.icons.lucide.CloudHail
import com.composables.icons.lucide.CloudLightning
import com.composables.icons.lucide.CloudRain
import com.composables.icons.lucide.CloudRainWind
import com.composables.icons.lucide.CloudSnow
import com.composables.icons.lucide.CloudSun
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Snowflake
import com.composables.icons.lucide.Sun
import com.composables.icons.lucide.Thermometer
import dev.chrisbanes.haze.HazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.weather.WeatherCondition
import io.github.talrolix.femto.data.weather.WeatherSnapshot
import io.github.talrolix.femto.ui.locale.TemperatureUnit
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.eyebrow
import io.github.talrolix.femto.ui.theme.glanceBody
import io.github.talrolix.femto.ui.theme.glanceCaption
import io.github.talrolix.femto.ui.theme.panelMetric
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/**
 * The weather card: condition, temperature in [unit], today's high and low, sunrise and sunset;
 * weather_unavailable while there is no [snapshot]. A tap calls [onExpand].
 */
@Composable
internal fun WeatherCard(
    snapshot: WeatherSnapshot?,
    unit: TemperatureUnit,
    is24Hour: Boolean,
    onExpand: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
) {
    // The accessibility label of the expand action, which only the filled card offers.
    val expandLabel = stringResource(R.string.weather_expand)
    Surface(
        modifier = modifier.glassChrome(MaterialTheme.shapes.large, hazeState, glassConfig),
        shape = MaterialTheme.shapes.large,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // With no snapshot, the card shows only the unavailable text and has no clickable
        // modifier, so it cannot be expanded. return@Surface ends the content lambda, so the
        // column below is never composed.
        if (snapshot == null) {
            Box(Modifier.fillMaxSize().padding(FemtoDimens.cardPaddingCompact), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.weather_unavailable), color = MaterialTheme.colorScheme.onSurfaceVariant, style = glanceBody(MaterialTheme.typography))
            }
            return@Surface
        }
        // fillMaxSize then clickable then padding makes the whole card, padding included, the tap
        // target.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clickable(onClickLabel = expandLabel, onClick = onExpand)
                    .padding(FemtoDimens.cardPaddingCompact),
            verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGapCompact),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // No content description, because the condition label next to the icon already
                // says the same thing.
                FemtoIcon(conditionIcon(snapshot.condition), contentDescription = null, modifier = Modifier.size(FemtoDimens.weatherGlyphHero))
                Column {
                    Text(formatTemperature(snapshot.temperatureC, unit), maxLines = 1, style = MaterialTheme.typography.panelMetric())
                    // conditionLabel gives a resource id, resolved here in the current locale.
                    Text(
                        stringResource(conditionLabel(snapshot.condition)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = glanceBody(MaterialTheme.typography),
                    )
                }
            }
            // Both helpers compose nothing when their data is missing, so the card simply gets
            // shorter.
            HighLowText(snapshot, unit)
            SunText(snapshot, is24Hour)
        }
    }
}

/**
 * The open weather slot: the card's readouts with the hour's wind, humidity, precipitation and UV,
 * the coming rain or snow, when the forecast was fetched, and the attribution ([onAttribution]
 * opens the licenses).
 */
@Composable
internal fun WeatherPanel(
    snapshot: WeatherSnapshot,
    unit: TemperatureUnit,
    is24Hour: Boolean,
    onAttribution: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
) {
    // The formatter and the zone are resolved once and shared by the nowcast time and the as-of
    // time below.
    val timeFormat = clockTimeFormatter(is24Hour)
    val zone = ZoneId.systemDefault()
    Surface(
        modifier = modifier.glassChrome(MaterialTheme.shapes.large, hazeState, glassConfig),
        shape = MaterialTheme.shapes.large,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // verticalScroll comes before padding, so the padding scrolls along with the content
        // instead of staying fixed at the edges.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(FemtoDimens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGap),
        ) {
            Text(stringResource(R.string.weather_title), style = MaterialTheme.typography.eyebrow())
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FemtoIcon(conditionIcon(snapshot.condition), contentDescription = null, modifier = Modifier.size(FemtoDimens.weatherGlyphHero))
                Text(formatTemperature(snapshot.temperatureC, unit), style = MaterialTheme.typography.displaySmall)
                Text(stringResource(conditionLabel(snapshot.condition)), style = MaterialTheme.typography.titleMedium)
            }
            HighLowText(snapshot, unit)
            SunText(snapshot, is24Hour)
            // Wind, humidity and UV cells are left out when their values are null. The
            // precipitation cell is always present.
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // Always in metres per second and rounded, whatever the temperature unit; 3.6
                // becomes "4 m/s".
                snapshot.windSpeedMps?.let { Metric(stringResource(R.string.weather_metric_wind), "${it.roundToInt()} m/s") }
                snapshot.humidityPercent?.let { Metric(stringResource(R.string.weather_metric_humidity), "${it.roundToInt()}%") }
                // A null, zero or negative amount shows the none text. A positive amount gets one
                // decimal in the default locale, so 1.26 becomes "1.3 mm", possibly with a comma
                // as the decimal separator.
                Metric(
                    stringResource(R.string.weather_metric_precip),
                    snapshot.precipitationMm?.takeIf { it > 0.0 }?.let { "%.1f mm".format(it) } ?: stringResource(R.string.weather_precip_none),
                )
                snapshot.uvIndex?.let { Metric(stringResource(R.string.weather_metric_uv), it.roundToInt().toString()) }
            }
            // Copied to a local so the null check below smart-casts it.
            val nowcast = snapshot.nowcast
            if (nowcast != null) {
                // Precipitation that starts at or before the fetch time counts as now; a start
                // equal to fetchedAt counts as now.
                val now = !nowcast.startsAt.isAfter(snapshot.fetchedAt)
                // Formatted even when a "now" message is chosen and the time goes unused.
                val at = nowcast.startsAt.atZone(zone).toLocalTime().format(timeFormat)
                Text(
                    when {
                        // Snow is tested before the time, so snow always picks a snow message, and
                        // rain messages are reached only when snow is false.
                        nowcast.snow && now -> stringResource(R.string.weather_nowcast_snow_now)
                        nowcast.snow -> stringResource(R.string.weather_nowcast_snow_at, at)
                        now -> stringResource(R.string.weather_nowcast_rain_now)
                        else -> stringResource(R.string.weather_nowcast_rain_at, at)
                    },
                    style = glanceBody(MaterialTheme.typography),
                )
                // The probability line appears only when the nowcast carries one; 64.5 rounds to
                // 65.
                nowcast.probabilityPercent?.let {
                    Text(stringResource(R.string.weather_nowcast_probability, it.roundToInt()), style = MaterialTheme.typography.glanceCaption())
                }
            }
            // The fetch instant is shown as a local clock time, with no date.
            Text(
                stringResource(R.string.weather_as_of, snapshot.fetchedAt.atZone(zone).toLocalTime().format(timeFormat)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.glanceCaption(),
            )
            // Only the attribution line is clickable in the panel; it calls onAttribution.
            Text(
                stringResource(R.string.weather_attribution),
                modifier = Modifier.clickable(onClickLabel = stringResource(R.string.attribution_open_licenses), onClick = onAttribution),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.glanceCaption(),
            )
        }
    }
}

/**
 * Shows today's high and low in one line, and only when both values are known.
 */
@Composable
private fun HighLowText(
    snapshot: WeatherSnapshot,
    unit: TemperatureUnit,
) {
    // Either value missing returns before anything is composed, so a lone high or low is never
    // shown.
    val high = snapshot.highC ?: return
    val low = snapshot.lowC ?: return
    Text(
        stringResource(R.string.weather_high_low, formatTemperature(high, unit), formatTemperature(low, unit)),
        maxLines = 1,
        style = glanceBody(MaterialTheme.typography),
    )
}

/** Sunrise and sunset of the forecast day; nothing when either is unknown (polar day or night). */
@Composable
private fun SunText(
    snapshot: WeatherSnapshot,
    is24Hour: Boolean,
) {
    val sun = snapshot.sun ?: return
    val sunrise = sun.sunrise ?: return
    val sunset = sun.sunset ?: return
    // The same 12 or 24 hour formatter formats both times.
    val format: DateTimeFormatter = clockTimeFormatter(is24Hour)
    Text(
        stringResource(R.string.weather_tile_sun, sunrise.format(format), sunset.format(format)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        style = MaterialTheme.typography.glanceCaption(),
    )
}

@Composable
private fun Metric(
    label: String,
    value: String,
) {
    // Merges the label and value into one semantics node described as "label value", so a screen
    // reader reads the pair as one item.
    Column(modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = "$label $value" }) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.glanceCaption())
        Text(value, style = MaterialTheme.typography.titleMedium)
    }
}

/** [celsius] rounded in [unit], with the degree sign ("21°"). */
internal fun formatTemperature(
    celsius: Double,
    unit: TemperatureUnit,
): String {
    // Fahrenheit is C times 9/5 plus 32 before rounding; 21.4 °C gives 70.52, shown as "71°".
    val value =
        when (unit) {
            TemperatureUnit.CELSIUS -> celsius
            TemperatureUnit.FAHRENHEIT -> celsius * 9.0 / 5.0 + 32.0
        }
    // roundToInt rounds halves up, so -0.4 shows "0°"; no unit letter is added.
    return "${value.roundToInt()}°"
}

/**
 * Exhaustive over WeatherCondition without an else branch, so a new condition will not compile
 * until it is given a label here.
 */
private fun conditionLabel(condition: WeatherCondition): Int =
    when (condition) {
        WeatherCondition.SUNNY -> R.string.weather_cond_sunny
        WeatherCondition.PARTLY_CLOUDY -> R.string.weather_cond_partly_cloudy
        WeatherCondition.CLOUDY -> R.string.weather_cond_cloudy
        WeatherCondition.FOG -> R.string.weather_cond_fog
        WeatherCondition.DRIZZLE -> R.string.weather_cond_drizzle
        WeatherCondition.RAIN -> R.string.weather_cond_rain
        WeatherCondition.RAIN_SHOWERS -> R.string.weather_cond_rain_showers
        WeatherCondition.FREEZING_RAIN -> R.string.weather_cond_freezing_rain
        WeatherCondition.SNOW -> R.string.weather_cond_snow
        WeatherCondition.SNOW_GRAINS -> R.string.weather_cond_snow_grains
        WeatherCondition.SNOW_SHOWERS -> R.string.weather_cond_snow_showers
        WeatherCondition.THUNDERSTORM -> R.string.weather_cond_thunderstorm
        WeatherCondition.UNKNOWN -> R.string.weather_cond_unknown
    }

/**
 * Also exhaustive; FREEZING_RAIN and SNOW_GRAINS share the hail icon, and UNKNOWN falls back to a
 * thermometer.
 */
private fun conditionIcon(condition: WeatherCondition): ImageVector =
    when (condition) {
        WeatherCondition.SUNNY -> Lucide.Sun
        WeatherCondition.PARTLY_CLOUDY -> Lucide.CloudSun
        WeatherCondition.CLOUDY -> Lucide.Cloud
        WeatherCondition.FOG -> Lucide.CloudFog
        WeatherCondition.DRIZZLE -> Lucide.CloudDrizzle
        WeatherCondition.RAIN -> Lucide.CloudRain
        WeatherCondition.RAIN_SHOWERS -> Lucide.CloudRainWind
        WeatherCondition.FREEZING_RAIN -> Lucide.CloudHail
        WeatherCondition.SNOW -> Lucide.CloudSnow
        WeatherCondition.SNOW_GRAINS -> Lucide.CloudHail
        WeatherCondition.SNOW_SHOWERS -> Lucide.Snowflake
        WeatherCondition.THUNDERSTORM -> Lucide.CloudLightning
        WeatherCondition.UNKNOWN -> Lucide.Thermometer
    }
