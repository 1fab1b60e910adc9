/*
 * Describes and draws the translucent glass look used by the dock and the map controls.
 * GlassConfig holds the six style values, glassConfigOf copies them one to one from
 * DisplaySettings with no range checks, and glassChrome turns a config into a modifier chain of
 * shadow, clip, haze blur and tint, then border.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import io.github.talrolix.femto.data.display.DEFAULT_GLASS_BLUR_DP
import io.github.talrolix.femto.data.display.DEFAULT_GLASS_SHADOW_ENABLED
import io.github.talrolix.femto.data.display.DEFAULT_GLASS_SHADOW_INTENSITY
import io.github.talrolix.femto.data.display.DEFAULT_GLASS_SHADOW_SIZE_DP
import io.github.talrolix.femto.data.display.DEFAULT_GLASS_TINT_SCALE
import io.github.talrolix.femto.data.display.DisplaySettings

/**
 * How the floating glass surfaces are drawn: background blur (dp, 0 turns it off), tint strength
 * (percent of the surface colour), border, and the floating shadow (intensity in percent, size in dp).
 */
data class GlassConfig(
    val blurRadius: Int = DEFAULT_GLASS_BLUR_DP,
    val tintScale: Int = DEFAULT_GLASS_TINT_SCALE,
    val showBorder: Boolean = true,
    val shadowEnabled: Boolean = DEFAULT_GLASS_SHADOW_ENABLED,
    val shadowIntensity: Int = DEFAULT_GLASS_SHADOW_INTENSITY,
    val shadowSizeDp: Int = DEFAULT_GLASS_SHADOW_SIZE_DP,
)

fun glassConfigOf(settings: DisplaySettings): GlassConfig =
    GlassConfig(
        blurRadius = settings.glassBlurRadius,
        tintScale = settings.glassTintScale,
        showBorder = settings.glassShowBorder,
        shadowEnabled = settings.glassShadowEnabled,
        shadowIntensity = settings.glassShadowIntensity,
        shadowSizeDp = settings.glassShadowSizeDp,
    )

/**
 * Draws a glass surface in [shape]: the shadow, the blurred and tinted backdrop of [hazeState]'s
 * source, and the border, as [glass] says.
 */
@Composable
fun Modifier.glassChrome(
    shape: Shape,
    hazeState: HazeState,
    glass: GlassConfig,
): Modifier {
    val surface = MaterialTheme.colorScheme.surface
    val border = MaterialTheme.colorScheme.outlineVariant
    /**
     * Percentages become alpha by dividing by 100, so a shadowIntensity of 40 gives black at 0.4
     * alpha for both the ambient and spot colours.
     */
    val shadowColor = Color.Black.copy(alpha = glass.shadowIntensity / 100f)
    return this
        .then(
            if (glass.shadowEnabled && glass.shadowSizeDp > 0) {
                Modifier.shadow(glass.shadowSizeDp.dp, shape, ambientColor = shadowColor, spotColor = shadowColor)
            } else {
                Modifier
            },
        )
        .clip(shape)
        .hazeEffect(hazeState) {
            // A blurRadius of 0 turns blur off but keeps the tint, so the surface stays tinted
            // over a sharp backdrop.
            blurEnabled = glass.blurRadius > 0
            blurRadius = glass.blurRadius.dp
            backgroundColor = surface
            // The tint is the surface colour at tintScale percent, 60 giving 0.6 alpha; the same
            // tint is set as the fallback so the surface looks alike when haze draws without blur.
            tints = listOf(HazeTint(surface.copy(alpha = glass.tintScale / 100f)))
            fallbackTint = HazeTint(surface.copy(alpha = glass.tintScale / 100f))
        }
        .then(if (glass.showBorder) Modifier.border(1.dp, border, shape) else Modifier)
}
