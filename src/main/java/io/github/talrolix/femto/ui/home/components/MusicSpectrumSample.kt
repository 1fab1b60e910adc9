/*
 * Draws a fixed 20-bar spectrum sample inside a 320 by 64 dp canvas, placed on a
 * surfaceContainer-colored surface.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.sin

/**
 * For i = 0, sin is 0, so the magnitude is 0.5 × 0.75 + 0.15 = 0.525. The array is rebuilt on
 * every recomposition because it is not remembered.
 */
private val spectrumCanvas: @Composable () -> Unit = {
    // Fixed sine-shaped sample magnitudes in the 0.15..0.9 range.
    val magnitudes =
        FloatArray(20) { i ->
            (sin(i * 0.7f) * 0.5f + 0.5f) * 0.75f + 0.15f
        }
    val brush = spectrumBrush()
    Canvas(
        modifier = Modifier.size(width = 320.dp, height = 64.dp),
    ) {
        drawSpectrumBars(this, magnitudes, brush)
    }
}

/**
 * The canvas lambda is passed directly as the Surface content.
 */
internal val spectrumSurface: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surfaceContainer, content = spectrumCanvas)
}
