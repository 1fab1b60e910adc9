/*
 * Shows a trip replay panel: a full-screen scene with a HUD of trip chips, stats and replay
 * controls laid over it. State flows from TripVizViewModel's uiState (trips, loading,
 * selectedTripId, selection) into the layout, and every user choice goes back through
 * model.onAction. The panel owns a 0→1 replay progress that advances from frame timestamps over
 * PLAY_SECONDS. The scene host reveals the trip up to that progress, and the scrub bar both shows
 * it and sets it. The host uses a TripFlyoverController surface, a plain background or a fallback
 * renderer, depending on a probe result and on settled.
 */
package io.github.talrolix.femto.ui.home.components

import android.text.format.DateUtils
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pause
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.RotateCcw
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.location.TripScenePalette
import io.github.talrolix.femto.data.location.TripStats
import io.github.talrolix.femto.ui.locale.SpeedUnit
import io.github.talrolix.femto.ui.locale.distanceLabel
import io.github.talrolix.femto.ui.locale.fromMetersPerSecond
import io.github.talrolix.femto.ui.locale.label
import io.github.talrolix.femto.ui.locale.tripDistanceFromMeters
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import io.github.talrolix.femto.ui.theme.eyebrow
import io.github.talrolix.femto.ui.theme.glanceCaption
import io.github.talrolix.femto.ui.theme.panelMetric
import io.github.talrolix.femto.ui.theme.sectionLabel
import kotlin.math.roundToInt

/** Wall-clock seconds for one full-trip replay. */
private const val PLAY_SECONDS = 22f

/**
 * The full-screen 3D Trip Visualization panel: a flyover of the selected trip,
 * framed by the trip selector, the trip's stats, and the replay controls.
 * Owns the panel's [TripVizViewModel] and the replay clock.
 */
@Composable
fun TripPanel(
  onClose: () -> Unit,
  speedUnit: SpeedUnit,
  settled: Boolean,
  modifier: Modifier = Modifier,
) {
  // viewModel() gives back the same instance from the owning store across recompositions, so the
  // trip list and selection are not rebuilt each frame; the factory runs only on first access.
  val model: TripVizViewModel = viewModel(factory = tripVizViewModelFactory)
  val uiState by model.uiState.collectAsStateWithLifecycle()
  // While this panel is composed, system back closes the panel instead of doing its default.
  BackHandler(onBack = onClose)

  // Refresh on entry, not on recomposition.
  LaunchedEffect(Unit) { model.onAction(TripVizAction.Refresh) }

  val palette = rememberTripScenePalette()
  // Keyed on the palette, so the view model gets it once at first and again on each later palette
  // change.
  LaunchedEffect(palette) { model.onAction(TripVizAction.SetPalette(palette)) }
  // Shared by the placeholder messages and the scrim, so both match the scene background.
  val bgColor = backgroundColor(palette)

  // Replay state: a 0→1 progress the scene reveals up to. Restarts on a new trip.
  val selection = uiState.selection
  // The initial true is replaced by the effect below on the first composition, so with no
  // selection nothing plays.
  var playing by remember { mutableStateOf(true) }
  var progress by remember { mutableFloatStateOf(0f) }
  // Keyed on the trip id only, so picking a different trip rewinds to 0 and autoplays, clearing
  // the selection stops play, and a new selection object with the same id does not restart.
  LaunchedEffect(selection?.tripId) {
    progress = 0f
    playing = selection != null
  }
  // Frame timestamps (nanoseconds) advance the replay until it reaches the end.
  LaunchedEffect(playing, selection?.tripId) {
    if (!playing || selection == null) return@LaunchedEffect
    // The first frame timestamp is the baseline, so the first step measures a real frame interval
    // instead of the time since boot.
    var last = withFrameNanos { it }
    // If play starts while progress is already at 1, it stops at once instead of running a loop
    // that adds nothing.
    if (progress >= 1f) {
      playing = false
      return@LaunchedEffect
    }
    while (true) {
      val now = withFrameNanos { it }
      // Each frame adds elapsed seconds / PLAY_SECONDS. For example, a 16.7 ms frame adds about
      // 0.0167 / 22 ≈ 0.00076, so a full reveal takes about 22 s of frames. A negative delta
      // counts as 0, and the result is capped at 1.
      progress = (progress + (now - last).coerceAtLeast(0L) / 1_000_000_000f / PLAY_SECONDS).coerceAtMost(1f)
      last = now
      if (progress >= 1f) break
    }
    // Clearing playing changes this effect's key. The effect then restarts and returns at once at
    // the first check, and the button shows Play again.
    playing = false
  }

  Surface(modifier = modifier.fillMaxSize(), shape = RoundedCornerShape(24.dp), color = Color.Transparent) {
    Box(Modifier.fillMaxSize()) {
      // The scene, or a message while no trip is selected.
      if (selection != null) {
        // progress changes every frame during play, so this host recomposes each frame with the
        // new reveal fraction.
        TripFlyoverHost(
          wireframe = selection.wireframe,
          progress = progress,
          palette = palette,
          settled = settled,
          modifier = Modifier.fillMaxSize(),
        )
      } else if (!uiState.loading && uiState.trips.isEmpty()) {
        // The empty message needs both a finished load and no trips. Every other no-selection
        // case, such as still loading or trips with none selected, falls to the preparing message.
        CenteredMessage(stringResource(R.string.trip_viz_empty), bgColor)
      } else {
        CenteredMessage(stringResource(R.string.trip_viz_preparing), bgColor)
      }

      // Lower HUD scrim so the overlay controls read over the map.
      HudScrim(bgColor, Modifier.align(Alignment.BottomCenter).fillMaxWidth())

      // HUD: collapse button, then bottom controls: trip selector, stats, replay.
      GlassCircleButton(
        Lucide.ChevronDown,
        stringResource(R.string.panel_collapse),
        onClose,
        Modifier.align(Alignment.TopStart).padding(FemtoDimens.cardPadding),
      )
      // Items here show only when their data exists, so during loading only the collapse button
      // sits over the message.
      Column(
        modifier = Modifier
          .align(Alignment.BottomCenter)
          .fillMaxWidth()
          .padding(horizontal = FemtoDimens.cardPadding, vertical = FemtoDimens.cardPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
      ) {
        if (uiState.trips.isNotEmpty()) {
          TripSelectorRow(
            trips = uiState.trips,
            selectedTripId = uiState.selectedTripId,
            onSelect = { model.onAction(TripVizAction.Select(it)) },
          )
        }
        if (selection != null) {
          TripStatsRow(stats = selection.stats, unit = speedUnit)
          // Toggling Play after the end rewinds to 0 before playing. Scrubbing pauses first, so
          // the frame loop is cancelled and does not overwrite the dragged position.
          PlaybackControls(
            playing = playing,
            progress = progress,
            onTogglePlay = {
              if (!playing && progress >= 1f) progress = 0f
              playing = !playing
            },
            onReplay = {
              progress = 0f
              playing = true
            },
            onScrub = { value ->
              playing = false
              progress = value.coerceIn(0f, 1f)
            },
          )
        }
      }
    }
  }
}

/**
 * The trip flyover with a GPU fallback. Renders only the scene; the HUD lives in
 * the caller's layer above.
 *
 * The Vulkan surface is used only once the probe succeeded and [settled] is true.
 * While probing a plain background shows; otherwise the fallback renderer draws
 * the trip.
 */
@Composable
private fun TripFlyoverHost(
  wireframe: FloatArray,
  progress: Float,
  palette: TripScenePalette,
  settled: Boolean,
  modifier: Modifier = Modifier,
) {
  // One controller per host instance, kept across recompositions and destroyed by the dispose
  // below when the host leaves.
  val controller = remember { TripFlyoverController() }
  // Releases the controller when the host leaves composition.
  DisposableEffect(controller) {
    onDispose { controller.destroy() }
  }

  // null = probing, true = Vulkan surface live, false = GLES fallback.
  var useVulkan: Boolean? by remember { mutableStateOf(null) }
  // Runs once per controller. Its result replaces the null probing state with true (use the
  // surface) or false (use the fallback).
  LaunchedEffect(controller) { useVulkan = controller.ensureCreated() }

  // Wall-clock elapsed seconds drive the flyover's continuous orbit.
  var elapsed by remember { mutableFloatStateOf(0f) }
  // Adds up every frame's delta while the host is composed, even when replay is paused. Only the
  // fallback receives it, to drive its orbit.
  LaunchedFrameClock { delta -> elapsed += delta }

  LaunchedEffect(palette) { controller.setTheme(palette) }

  val bgColor = backgroundColor(palette)
  when {
    // The surface gets a callback that sets useVulkan to false, which switches this host to the
    // fallback for good. A true probe result while settled is false falls through to the fallback
    // branch, not to the blank background.
    useVulkan == true && settled -> TripFlyoverSurface(controller, wireframe, progress, { useVulkan = false }, modifier)
    useVulkan == null -> Box(modifier.fillMaxSize().background(bgColor))
    else -> TripFlyoverFallback(wireframe, progress, elapsed, palette, modifier.background(bgColor))
  }
}

/** Horizontal row of tappable trip chips. */
@Composable
private fun TripSelectorRow(
  trips: List<TripListItem>,
  selectedTripId: Long?,
  onSelect: (Long) -> Unit,
  modifier: Modifier = Modifier,
) {
  LazyRow(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Keyed by trip id, so chips keep their identity when the list changes order or content.
    items(trips, key = { it.tripId }) { trip ->
      TripChip(trip = trip, selected = trip.tripId == selectedTripId, onClick = { onSelect(trip.tripId) })
    }
  }
}

/** One trip in the selector row: its start date/time and point count. */
@Composable
@Suppress("ModifierParameter")
internal fun TripChip(trip: TripListItem, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
  val ctx = LocalContext.current
  // Formatted only when startMs changes. The result is an abbreviated date plus time in the
  // device's locale and clock format.
  val dateText = remember(trip.startMs) {
    DateUtils.formatDateTime(ctx, trip.startMs, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_TIME)
  }
  val colors = MaterialTheme.colorScheme
  // The selected chip gets a translucent primary tint; the others get a faint neutral one.
  val bg = if (selected) colors.primary.copy(alpha = 0.2f) else colors.onSurface.copy(alpha = 0.1f)
  Column(
    modifier = modifier
      .clip(RoundedCornerShape(12.dp))
      .background(bg)
      .clickable(onClick = onClick)
      .heightIn(min = FemtoDimens.minTouchTarget)
      .padding(horizontal = 12.dp, vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(2.dp),
  ) {
    Text(
      dateText,
      color = if (selected) colors.primary else colors.onSurface,
      maxLines = 1,
      style = MaterialTheme.typography.sectionLabel(12),
    )
    Text(
      text = if (trip.isCurrent) {
        stringResource(R.string.trip_viz_current)
      } else {
        // The plural form is chosen by pointCount, and the same count fills the placeholder. A
        // current trip shows a fixed label instead of a count.
        pluralStringResource(R.plurals.trip_viz_point_count, trip.pointCount, trip.pointCount)
      },
      color = colors.onSurfaceVariant.copy(alpha = 0.7f),
      maxLines = 1,
      style = MaterialTheme.typography.glanceCaption(),
    )
  }
}

/** The selected trip's stats. */
@Composable
@Suppress("ModifierParameter")
private fun TripStatsRow(stats: TripStats, unit: SpeedUnit, modifier: Modifier = Modifier) {
  Row(
    modifier = modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(20.dp),
    verticalAlignment = Alignment.Top,
  ) {
    StatCell(
      label = stringResource(R.string.speed_metric_distance),
      value = "%.1f".format(tripDistanceFromMeters(unit, stats.distanceMeters)),
      unit = distanceLabel(unit),
    )
    // An end earlier than the start gives a negative span, which formatDuration clamps to 0 s.
    StatCell(label = stringResource(R.string.trip_viz_duration), value = formatDuration(stats.endMs - stats.startMs))
    StatCell(
      label = stringResource(R.string.trip_viz_max_speed),
      value = fromMetersPerSecond(unit, stats.maxSpeedMps).roundToInt().toString(),
      unit = unit.label(),
    )
    // The altitude cell appears only when the stats report altitude, showing the rounded minimum
    // and maximum in metres.
    if (stats.hasAltitude) {
      StatCell(
        label = stringResource(R.string.trip_viz_altitude),
        value = stringResource(
          R.string.trip_viz_altitude_range,
          stats.minAltitudeM.roundToInt(),
          stats.maxAltitudeM.roundToInt(),
        ),
        unit = "m",
      )
    }
  }
}

/** Human duration from milliseconds: hours and minutes, minutes and seconds, or seconds. */
@Composable
private fun formatDuration(millis: Long): String {
  // Whole seconds, with the remainder dropped. For example, 3,725,000 ms → 3725 s → 1 h 2 min 5 s,
  // which shows as hours and minutes. 125,000 ms → 2 min 5 s. 45,999 ms → 45 s. A negative value
  // shows 0 s.
  val totalSeconds = (millis / 1000L).coerceAtLeast(0L)
  val hours = (totalSeconds / 3600L).toInt()
  val minutes = (totalSeconds % 3600L / 60L).toInt()
  val seconds = (totalSeconds % 60L).toInt()
  return when {
    hours > 0 -> stringResource(R.string.trip_viz_duration_hm, hours, minutes)
    minutes > 0 -> stringResource(R.string.trip_viz_duration_ms, minutes, seconds)
    else -> stringResource(R.string.trip_viz_duration_s, seconds)
  }
}

/**
 * A small label above a large value, with an optional unit placed on the same baseline as the
 * value.
 */
@Composable
@Suppress("ModifierParameter")
private fun StatCell(label: String, value: String, unit: String? = null, modifier: Modifier = Modifier) {
  Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
    Text(
      label,
      color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.62f),
      style = MaterialTheme.typography.sectionLabel(12),
      // A long label truncates to a single line.
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
    // Baseline so the unit aligns with the printed value's bottom, not its em-box.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
      Text(
        value,
        modifier = Modifier.alignByBaseline(),
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 1,
        style = MaterialTheme.typography.panelMetric(),
      )
      // The unit is drawn only when one is given, so the duration cell shows just its value.
      unit?.let { UnitSuffix(it, Modifier.alignByBaseline()) }
    }
  }
}

/** Replay controls — play/pause, replay-from-start, and a scrubbing bar. */
@Composable
@Suppress("ModifierParameter", "LongParameterList")
private fun PlaybackControls(
  playing: Boolean,
  progress: Float,
  onTogglePlay: () -> Unit,
  onReplay: () -> Unit,
  onScrub: (Float) -> Unit,
  modifier: Modifier = Modifier,
) {
  Row(
    modifier = modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    GlassCircleButton(
      if (playing) Lucide.Pause else Lucide.Play,
      stringResource(if (playing) R.string.trip_viz_pause else R.string.trip_viz_play),
      onTogglePlay,
    )
    GlassCircleButton(Lucide.RotateCcw, stringResource(R.string.trip_viz_replay), onReplay)
    // The bar takes all width left after the two buttons.
    FlyoverScrubBar(progress = progress, onScrub = onScrub, modifier = Modifier.weight(1f))
  }
}

/**
 * Minimal progress bar that is draggable + tappable to jump to any point along the
 * trip. Draws its own track/fill. The filled fraction is the scene's reveal
 * fraction: dragging scrubs the flyover.
 */
@Composable
@Suppress("ModifierParameter")
private fun FlyoverScrubBar(progress: Float, onScrub: (Float) -> Unit, modifier: Modifier = Modifier) {
  // Live drag position, so the fill follows the finger while a drag is in flight.
  var drag: Float? by remember { mutableStateOf(null) }
  // During a drag the finger position wins over the replay progress, so the fill tracks the finger
  // between view-model-driven updates.
  val fraction = (drag ?: progress).coerceIn(0f, 1f)
  // Accessibility: the bar announces its fill fraction and accepts set-progress actions.
  val scrubDescription = stringResource(R.string.trip_viz_scrub)
  // Three inputs set the position: a tap jumps to the tapped x, a horizontal drag scrubs
  // continuously, and accessibility actions set a value. Each is clamped to 0..1 before it reaches
  // onScrub.
  Box(
    modifier = modifier
      .height(FemtoDimens.minTouchTarget)
      .progressSemantics(fraction)
      .semantics {
        contentDescription = scrubDescription
        // Returning true reports the set-progress action as handled.
        setProgress(scrubDescription) { requested ->
          onScrub(requested.coerceIn(0f, 1f))
          true
        }
      }
      .pointerInput(Unit) { detectTapGestures { offset -> onScrub((offset.x / size.width).coerceIn(0f, 1f)) } }
      .pointerInput(Unit) {
        // Drag start only records the position; onScrub fires on movement. Ending or cancelling
        // the drag clears the override, so the fill goes back to following progress. Positions
        // past either edge clamp to 0 or 1.
        detectHorizontalDragGestures(
          onDragStart = { offset -> drag = (offset.x / size.width).coerceIn(0f, 1f) },
          onDragEnd = { drag = null },
          onDragCancel = { drag = null },
          onHorizontalDrag = { change, _ ->
            val p = (change.position.x / size.width).coerceIn(0f, 1f)
            drag = p
            onScrub(p)
            change.consume()
          },
        )
      },
    contentAlignment = Alignment.CenterStart,
  ) {
    // The full-width track behind the fill.
    Box(
      Modifier
        .fillMaxWidth()
        .height(4.dp)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.18f)),
    )
    // The fill width is the fraction of the bar, for example 0.25 fills the first quarter.
    Box(
      Modifier
        .fillMaxWidth(fraction)
        .height(4.dp)
        .clip(CircleShape)
        .background(MaterialTheme.colorScheme.primary),
    )
  }
}

/** A HUD circle button drawn over the scene. */
@Composable
@Suppress("ModifierParameter")
private fun GlassCircleButton(icon: ImageVector, description: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
  // Sized to the minimum touch target. The description sits on the clickable box and the icon has
  // none, so screen readers announce it once.
  Box(
    modifier = modifier
      .size(FemtoDimens.minTouchTarget)
      .clip(CircleShape)
      .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f))
      .clickable(onClick = onClick)
      .semantics { contentDescription = description },
    contentAlignment = Alignment.Center,
  ) {
    FemtoIcon(icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.onSurface)
  }
}

/**
 * Fills the whole scene area with the background colour and centres the text, taking the scene's
 * place.
 */
@Composable
@Suppress("ModifierParameter")
private fun CenteredMessage(text: String, bgColor: Color, modifier: Modifier = Modifier) {
  Box(modifier.fillMaxSize().background(bgColor), contentAlignment = Alignment.Center) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.eyebrow())
  }
}

/** Dims the map under the HUD so the overlay controls read. */
@Composable
@Suppress("ModifierParameter")
private fun HudScrim(bgColor: Color, modifier: Modifier = Modifier) {
  // A 220 dp gradient from transparent at the top to 85% background colour at the bottom edge.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .height(220.dp)
      .background(Brush.verticalGradient(0f to Color.Transparent, 1f to bgColor.copy(alpha = 0.85f))),
  )
}

/** Frame clock yielding delta seconds per frame. */
@Composable
private fun LaunchedFrameClock(onFrame: (Float) -> Unit) {
  // The single long-lived effect below calls the latest onFrame without restarting when the caller
  // passes a new lambda.
  val current by rememberUpdatedState(onFrame)
  LaunchedEffect(Unit) {
    var last = withFrameNanos { it }
    while (true) {
      val now = withFrameNanos { it }
      // The delta is converted to seconds, for example 16,666,667 ns → about 0.0167 s. A negative
      // delta counts as 0.
      current((now - last).coerceAtLeast(0L) / 1_000_000_000f)
      last = now
    }
  }
}
