package io.github.talrolix.femto.ui.home.components

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposes one composition's WebView lifecycle observer and native destroy call.
 *
 * Routing a crashed view through [crashedViews] makes `onRenderProcessGone`'s one-shot cleanup
 * the owner of its destroy. Without this, the crash callback removes the view from its parent and
 * destroys it, then disposal would destroy the native WebView a second time.
 *
 * @property lifecycleOwner The lifecycle owner whose observer was registered for this view.
 * @property observer The lifecycle observer to unregister before disposing the view.
 * @property crashedViews Views already destroyed by the renderer-death callback.
 * @property webView The Compose-owned WebView; its destroy is skipped if it is in [crashedViews].
 */
internal class WebViewDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val crashedViews: MutableSet<WebView>,
    private val webView: WebView,
) : DisposableEffectResult {
    /**
     * The observer is removed first, so no lifecycle event can reach a view that is being
     * destroyed.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // `remove` both checks and clears the entry in one step. A crashed view is skipped and
        // forgotten here, and only a view not already destroyed is destroyed, so every view gets
        // exactly one destroy.
        if (!crashedViews.remove(webView)) webView.destroy()
    }
}
