package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

/**
 * Stand-in for the Vulkan flyover surface: this machine cannot run the renderer, so it draws
 * nothing and reports [onFailure] at once, which hands the scene to [TripFlyoverFallback]. The
 * panel only shows it after [TripFlyoverController.ensureCreated] succeeded, which the stand-in
 * controller never does.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun TripFlyoverSurface(
    controller: TripFlyoverController,
    wireframe: FloatArray,
    progress: Float,
    onFailure: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the controller: onFailure runs once on first composition, and again only for a
    // different controller.
    LaunchedEffect(controller) { onFailure() }
    Box(modifier)
}
