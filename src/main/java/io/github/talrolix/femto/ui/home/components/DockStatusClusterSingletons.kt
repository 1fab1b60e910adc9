/*
 * Holds two composable lambdas, stored once in an object, that each draw a 20 dp icon above a
 * one-line caption in a centred column with 1 dp spacing. Callers pass a Pair that the lambda
 * destructures: the GPS lambda takes a fix flag and a satellite count, and the battery lambda
 * takes a nullable level and a charging flag. The gpsLambda and batteryLambda getters return these
 * same stored instances, so every caller receives the same lambda object.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Satellite

import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.glanceCaption

/**
 * Hoisted singletons for the dock status items: the GPS cluster (fix state and satellite
 * count) and the battery cluster (level and charging state).
 */
@Suppress("ktlint:standard:property-naming")
internal object DockStatusClusterSingletons {
  /**
   * For example, (false, 3) gives the searching description, an outline-coloured icon and caption,
   * and 3 formatted into the satellites string.
   */
  internal val gps:
    @Composable
    ((Pair<Boolean, Int>) -> Unit) = { (fixed, svCount) ->
    Column(
      verticalArrangement = Arrangement.spacedBy(1.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      FemtoIcon(
        imageVector = Lucide.Satellite,
        contentDescription =
          stringResource(
            if (fixed) R.string.status_gps_fixed else R.string.status_gps_searching,
          ),
        modifier = Modifier.size(20.dp),
        // Tint by fix state: onSurface when a fix is acquired, outline while searching.
        tint =
          if (fixed) {
            MaterialTheme.colorScheme.onSurface
          } else {
            MaterialTheme.colorScheme.outline
          },
      )
      // The caption uses the same fix-based colour choice as the icon, so the text and icon always
      // share one colour.
      Text(
        text = stringResource(R.string.status_gps_satellites, svCount),
        color =
          if (fixed) {
            MaterialTheme.colorScheme.onSurface
          } else {
            MaterialTheme.colorScheme.outline
          },
        maxLines = 1,
        style = MaterialTheme.typography.glanceCaption(),
      )
    }
  }
  /**
   * A null level means unknown and is passed unchanged to batteryIconForLevel along with the
   * charging flag.
   */
  internal val battery:
    @Composable
    ((Pair<Int?, Boolean>) -> Unit) = { (level, charging) ->
    // The icon is always shown; the caption falls back to an em-dash placeholder
    // when the level is unknown.
    Column(
      verticalArrangement = Arrangement.spacedBy(1.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // The tint depends only on the charging flag and ignores the level.
      FemtoIcon(
        imageVector = batteryIconForLevel(level, charging),
        contentDescription = stringResource(R.string.status_battery),
        modifier = Modifier.size(20.dp),
        tint =
          if (charging) {
            MaterialTheme.colorScheme.primary
          } else {
            MaterialTheme.colorScheme.onSurfaceVariant
          },
      )
      // For example, level 57 formats battery_percent with 57, while a null level skips the string
      // resource lookup.
      val text =
        if (level == null) "—" else stringResource(R.string.battery_percent, level)
      Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 1,
        style = MaterialTheme.typography.glanceCaption(),
      )
    }
  }

  internal val gpsLambda get() = gps
  internal val batteryLambda get() = battery
}
