package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import io.github.talrolix.femto.ui.theme.FemtoDimens
import kotlinx.coroutines.flow.StateFlow

/** Share of each bar's slot the bar fills; the rest is the gap beside it. */
private const val BAR_FILL = 0.6f

/** Spectrum bars of the latest magnitudes of [spectrumFlow]; no bars while it holds none. */
@Composable
internal fun SpectrumBackground(
    spectrumFlow: StateFlow<FloatArray>,
    modifier: Modifier = Modifier,
) {
    // The StateFlow's current value is drawn at once; each new array recomposes and redraws.
    val magnitudes by spectrumFlow.collectAsState()
    val brush = spectrumBrush()
    Canvas(modifier = modifier.padding(horizontal = FemtoDimens.spectrumHorizontalInset)) {
        drawSpectrumBars(this, magnitudes, brush)
    }
}

/** Faint primary-to-tertiary gradient, top to bottom, the bars are painted with. */
@Composable
internal fun spectrumBrush(): Brush =
    Brush.verticalGradient(
        listOf(
            MaterialTheme.colorScheme.primary.copy(alpha = 0.45f),
            MaterialTheme.colorScheme.tertiary.copy(alpha = 0.15f),
        ),
    )

/**
 * Draws one rounded bar per magnitude (0..1 of the height) across [scope]'s width, standing on its
 * bottom edge, all in [brush].
 */
internal fun drawSpectrumBars(
    scope: DrawScope,
    magnitudes: FloatArray,
    brush: Brush,
) {
    // Example: 320 px and 20 magnitudes give a 16 px slot, a 9.6 px bar and 3.2 px on each side.
    // An empty array draws no bars.
    val slot = scope.size.width / magnitudes.size
    val barWidth = slot * BAR_FILL
    magnitudes.forEachIndexed { index, magnitude ->
        val height = magnitude.coerceIn(0f, 1f) * scope.size.height
        // The top is height minus the bar, so bars rise from the bottom edge. A radius of half the
        // width rounds the ends fully. Magnitudes outside 0..1 are clamped first.
        scope.drawRoundRect(
            brush = brush,
            topLeft = Offset(index * slot + (slot - barWidth) / 2f, scope.size.height - height),
            size = Size(barWidth, height),
            cornerRadius = CornerRadius(barWidth / 2f),
        )
    }
}
