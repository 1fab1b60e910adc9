/*
 * Shows the current trip as a glass card built from one TripReadout: a large speed line with a
 * reset button, distance and average speed side by side, and the local start time when the trip
 * has one. Taps anywhere on the card expand it, while the reset button takes its own taps.
 * TripMetric lays out each label and value pair.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RotateCcw
import dev.chrisbanes.haze.HazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.location.TripState
import io.github.talrolix.femto.tripReadout
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.glanceCaption
import io.github.talrolix.femto.ui.theme.panelMetric
import io.github.talrolix.femto.ui.theme.sectionLabel
import java.time.Instant
import java.time.ZoneId

/**
 * The trip card: current speed, distance and average speed of [trip] in [speedUnit] (its
 * [tripReadout]), since when, and a reset. A tap calls [onExpand] (the trip panel).
 */
@Suppress("LongParameterList")
@Composable
internal fun TripCard(
    trip: TripState,
    speedUnit: SpeedUnit,
    is24Hour: Boolean,
    onReset: () -> Unit,
    onExpand: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
) {
    // Computed once per recomposition from trip and speedUnit, so the speed, distance and average
    // texts all come from the same conversion.
    val readout = trip.tripReadout(speedUnit)
    // The Surface paints no fill of its own (transparent), so the card's background comes from
    // glassChrome in the same large shape.
    Surface(
        modifier = modifier.glassChrome(MaterialTheme.shapes.large, hazeState, glassConfig),
        shape = MaterialTheme.shapes.large,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // clickable comes before padding, so the tap target and ripple cover the padded edge as
        // well as the content.
        Column(
            modifier =
                Modifier
                    .clickable(onClickLabel = stringResource(R.string.speed_expand_trip), onClick = onExpand)
                    .padding(FemtoDimens.cardPaddingCompact),
            verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGapCompact),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the speed all width the reset button leaves, so a long value
                // never pushes the button off the card.
                Text(readout.speed, modifier = Modifier.weight(1f), maxLines = 1, style = MaterialTheme.typography.displaySmall)
                // IconButton handles its own click inside the clickable column, so a tap on it
                // resets the trip without also expanding the card.
                IconButton(onClick = onReset) {
                    // The button has only an icon, so this description is its one accessible
                    // label.
                    FemtoIcon(Lucide.RotateCcw, contentDescription = stringResource(R.string.speed_reset_trip), modifier = Modifier.size(22.dp))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                TripMetric(stringResource(R.string.speed_metric_distance), readout.distance)
                TripMetric(stringResource(R.string.speed_metric_avg), readout.averageSpeed)
            }
            // A null startedAtMs leaves the caption out entirely; otherwise the epoch milliseconds
            // become a local time in the device's current zone.
            trip.startedAtMs?.let { started ->
                val time = Instant.ofEpochMilli(started).atZone(ZoneId.systemDefault()).toLocalTime()
                // The time is formatted in 12 or 24 hour style from is24Hour, then placed into the
                // resource string's placeholder.
                Text(
                    stringResource(R.string.speed_trip_since_label, time.format(clockTimeFormatter(is24Hour))),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = MaterialTheme.typography.glanceCaption(),
                )
            }
        }
    }
}

/**
 * A label above its value, with the label dimmed and both kept to one line.
 */
@Composable
private fun TripMetric(
    label: String,
    value: String,
) {
    Column {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.sectionLabel(12))
        Text(value, maxLines = 1, style = MaterialTheme.typography.panelMetric())
    }
}
