/*
 * Fades between values of a state by keeping every value still on screen in a list and drawing
 * each in its own layer. One shared transition animates each layer's alpha toward 1 for the target
 * and 0 for every other value. While more than one value is shown, layers are summed in an
 * offscreen buffer, and once the transition settles the list shrinks to the target alone.
 */
package io.github.talrolix.femto.ui.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

// Transition-driven cross-dissolve composable.
@Composable
internal fun <T> CrossDissolve(
    targetState: T,
    animationSpec: FiniteAnimationSpec<Float>,
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable (T) -> Unit,
) {
    val transition = updateTransition(targetState = targetState, label = label)
    val renderedStates = remember { mutableStateListOf(targetState) }

    // A value already in the list is not added again, so returning to it mid-fade reuses its key
    // and its running alpha.
    if (targetState !in renderedStates) {
        renderedStates.add(targetState)
    }

    // Pruning waits until the transition has settled, and the second clause skips writing to the
    // list when it already holds only the target.
    if (
        transition.currentState == transition.targetState &&
        (renderedStates.size > 1 || renderedStates.firstOrNull() != transition.targetState)
    ) {
        renderedStates.removeAll { it != transition.targetState }
    }

    Box(
        modifier =
            modifier.graphicsLayer {
                // Offscreen keeps the additive blend below confined to these layers rather than
                // mixing with what lies behind.
                compositingStrategy =
                    if (renderedStates.size > 1) {
                        CompositingStrategy.Offscreen
                    } else {
                        CompositingStrategy.Auto
                    }
            },
    ) {
        renderedStates.forEach { stateValue ->
            key(stateValue) {
                // When the target moves from A to B, A's alpha runs from 1 to 0 and B's from 0 to
                // 1 under the same spec.
                val alpha by transition.animateFloat(
                    transitionSpec = { animationSpec },
                    label = "alpha",
                ) { state ->
                    if (state == stateValue) 1f else 0f
                }

                Box(
                    modifier =
                        Modifier.graphicsLayer {
                            this.alpha = alpha
                            // Plus sums the colors of partly faded layers, so the backdrop does
                            // not show through as it would under SrcOver.
                            blendMode =
                                if (renderedStates.size > 1) {
                                    BlendMode.Plus
                                } else {
                                    BlendMode.SrcOver
                                }
                        },
                ) {
                    content(stateValue)
                }
            }
        }
    }
}
