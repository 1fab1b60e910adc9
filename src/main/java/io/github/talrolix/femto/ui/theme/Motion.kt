package io.github.talrolix.femto.ui.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.talrolix.femto.data.display.MotionTier

/** The app's content transitions, scaled by [MotionTier]. */
object Motion {
    /**
     * Cross-dissolves from the old [targetState] to the new one through [CrossDissolve]: a full
     * fade on STANDARD, a short one on REDUCED, an instant switch on OFF.
     */
    @Composable
    fun <T> ContentCrossfade(
        targetState: T,
        tier: MotionTier,
        label: String,
        modifier: Modifier = Modifier,
        content: @Composable (T) -> Unit,
    ) {
        // Only the animation spec depends on the tier; the rest passes straight to CrossDissolve.
        CrossDissolve(
            targetState = targetState,
            animationSpec = crossfadeSpec(tier),
            label = label,
            modifier = modifier,
            content = content,
        )
    }

    /** The fade of [tier]. */
    internal fun crossfadeSpec(tier: MotionTier): FiniteAnimationSpec<Float> =
        when (tier) {
            // STANDARD fades over 300 ms and REDUCED over 120 ms. OFF snaps to the new state
            // without interpolating.
            MotionTier.STANDARD -> tween(durationMillis = 300)
            MotionTier.REDUCED -> tween(durationMillis = 120)
            MotionTier.OFF -> snap()
        }
}
