/*
 * Draws the round glass buttons that float over the map: a compass and a column of zoom and follow
 * controls. Each button is a minTouchTarget box wrapped in glassChrome with a circle shape, made
 * clickable and given a content description, while its icon, drawn by ControlIcon, carries none.
 * The caller supplies the callbacks, the bearing, the follow state and whether the compass is
 * shown; nothing here keeps state.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Locate
import com.composables.icons.lucide.LocateFixed
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Navigation2
import dev.chrisbanes.haze.HazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon

/** Gap between the compass and the control column, and between the controls. */
private val ControlGap = 12.dp

/**
 * The compass: an arrow turned against the map's [bearing] (so it points north). A tap calls
 * [onClick] (the panel toggles north-up).
 */
@Composable
internal fun MapCompass(
    bearing: () -> Float,
    onClick: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
) {
    // Resolved here in composition because the semantics block below cannot call stringResource.
    val description = stringResource(R.string.map_compass_desc)
    // Glass comes before clickable, so the click ripple is clipped to the circle.
    Box(
        modifier =
            modifier
                .size(FemtoDimens.minTouchTarget)
                .glassChrome(CircleShape, hazeState, glassConfig)
                .clickable(onClick = onClick)
                .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // The arrow turns by the negative bearing: with the map at bearing 90 it turns 90 degrees
        // anticlockwise, pointing where north now lies on screen.
        ControlIcon(Lucide.Navigation2, Modifier.rotate(-bearing()))
    }
}

/**
 * Zoom in, zoom out and the follow toggle, stacked. When the compass is not shown above, the
 * column keeps its place by leaving the compass's room free.
 */
@Composable
internal fun MapControlColumn(
    followMode: Boolean,
    compassVisible: Boolean,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onToggleFollow: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(ControlGap)) {
        // The spacer has the compass's height and spacedBy adds one ControlGap after it, so zoom
        // in stays where it would sit below a compass placed one gap above.
        if (!compassVisible) Spacer(Modifier.height(FemtoDimens.minTouchTarget))
        ControlButton(
            stringResource(R.string.map_zoom_in_desc),
            onZoomIn,
            hazeState,
            glassConfig,
            icon = ComposableSingletonsMapControls.plusIcon,
        )
        ControlButton(
            stringResource(R.string.map_zoom_out_desc),
            onZoomOut,
            hazeState,
            glassConfig,
            icon = ComposableSingletonsMapControls.minusIcon,
        )
        // Follow state is exposed as selected so accessibility services report the toggle as on or
        // off.
        ControlButton(
            stringResource(R.string.map_recenter_desc),
            onToggleFollow,
            hazeState,
            glassConfig,
            Modifier.semantics { selected = followMode },
        ) {
            // Follow mode swaps to the fixed locate glyph in the primary colour.
            ControlIcon(
                if (followMode) Lucide.LocateFixed else Lucide.Locate,
                tint = if (followMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/** A round glass button that carries [description]. */
@Composable
private fun ControlButton(
    description: String,
    onClick: () -> Unit,
    hazeState: HazeState,
    glassConfig: GlassConfig,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    // Same chain as the compass: size, glass, click, then description, so every control looks and
    // reads alike.
    Box(
        modifier =
            modifier
                .size(FemtoDimens.minTouchTarget)
                .glassChrome(CircleShape, hazeState, glassConfig)
                .clickable(onClick = onClick)
                .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        icon()
    }
}

/** A map control's icon; its button carries the description. */
@Composable
internal fun ControlIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The description is null because the enclosing button's semantics already carry it, so it is
    // read once.
    FemtoIcon(imageVector, contentDescription = null, modifier = modifier.size(28.dp), tint = tint)
}
