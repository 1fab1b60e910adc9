package io.github.talrolix.femto.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Called inside a sheet's content: hides the system bars of the sheet's own dialog window when
 * [fullscreen] is on (bars come back on a swipe), and shows them when it is off.
 */
@Composable
fun ImmersiveSheetEffect(fullscreen: Boolean) {
    val view = LocalView.current
    DisposableEffect(view, fullscreen) {
        // Only a view hosted in a dialog has a DialogWindowProvider parent; anywhere else the
        // effect does nothing.
        val window = (view.parent as? DialogWindowProvider)?.window
        if (window != null) {
            val controller = WindowCompat.getInsetsController(window, view)
            if (fullscreen) {
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                controller.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        // Nothing is undone on dispose: the bars stay as last set.
        onDispose {}
    }
}
