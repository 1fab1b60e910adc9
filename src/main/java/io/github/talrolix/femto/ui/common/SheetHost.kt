package io.github.talrolix.femto.ui.common

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/**
 * Roots sheet content in a [LocalDensity] resolved from the host Android [Context]'s
 * display metrics and font scale.
 */
@Composable
fun ModalSheetHost(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Rebuilt only when the context changes, so the sheet keeps one density per host context.
    val density = remember(context) { platformDensity(context) }
    CompositionLocalProvider(LocalDensity provides density, content = content)
}

/**
 * Built from the context's display metrics and font scale, so sheet sizes and text follow the host
 * configuration rather than any inherited density.
 */
private fun platformDensity(context: Context): Density =
    Density(
        density = context.resources.displayMetrics.density,
        fontScale = context.resources.configuration.fontScale,
    )
