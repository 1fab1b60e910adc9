package io.github.talrolix.femto.ui.home.components

import io.github.talrolix.femto.data.location.TripScenePalette

/**
 * Stand-in for the Vulkan flyover renderer's controller: this machine cannot run that renderer,
 * so the probe ([ensureCreated]) answers false and the panel draws [TripFlyoverFallback] instead.
 * The other calls have nothing to act on.
 */
internal class TripFlyoverController {
    /** Whether the Vulkan renderer is up: never, here. */
    fun ensureCreated(): Boolean = false

    /** The scene palette; nothing is drawn by this stand-in. */
    fun setTheme(palette: TripScenePalette) = Unit

    /** Ends the renderer; there is none. */
    fun destroy() = Unit

    /** Frees the renderer's resources; there are none. */
    fun release() = Unit
}
