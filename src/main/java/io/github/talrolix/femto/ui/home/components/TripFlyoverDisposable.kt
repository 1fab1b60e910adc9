package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.DisposableEffectResult

/** Releases [controller] when the flyover effect leaves composition. */
private class TripFlyoverDisposable(private val controller: TripFlyoverController) : DisposableEffectResult {
    /**
     * Runs once when the effect leaves composition, so the controller is released exactly then.
     */
    override fun dispose() = controller.release()
}
