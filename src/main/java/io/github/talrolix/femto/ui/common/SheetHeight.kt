/*
 * Converts a fraction of the window's pixel height to dp, recomputing only when height, fraction
 * or density changes.
 */
package io.github.talrolix.femto.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp

/** Bottom-sheet height as [fraction] of the window container height. */
@Composable
fun rememberSheetHeight(fraction: Float): Dp {
    val windowHeight = LocalWindowInfo.current.containerSize.height
    val density = LocalDensity.current
    return remember(windowHeight, fraction, density) {
        // For example, 2000 px at fraction 0.5 gives 1000 px, which is 400 dp at density 2.5.
        with(density) { (windowHeight * fraction).toDp() }
    }
}
