/*
 * Turns the current Material colour scheme into the ARGB ints of a TripScenePalette for the
 * flyover scene, and turns its background back into a Color.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.github.talrolix.femto.data.location.TripScenePalette

/** The flyover palette from the theme's colours: surface ground, primary track, tertiary marker. */
@Composable
internal fun rememberTripScenePalette(): TripScenePalette {
    val colors = MaterialTheme.colorScheme
    // Keyed on the colour scheme, so the palette is rebuilt only when a different scheme instance
    // arrives.
    return remember(colors) {
        // Alpha is applied before toArgb, so the grid's 0.35 and the faded track's 0.2 are stored
        // in the ints themselves.
        TripScenePalette(
            background = colors.surface.toArgb(),
            grid = colors.outlineVariant.copy(alpha = 0.35f).toArgb(),
            track = colors.primary.toArgb(),
            trackFaded = colors.onSurface.copy(alpha = 0.2f).toArgb(),
            marker = colors.tertiary.toArgb(),
        )
    }
}

/** The scene's background colour. */
internal fun backgroundColor(palette: TripScenePalette): Color = Color(palette.background)
