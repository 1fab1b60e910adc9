package io.github.talrolix.femto.ui.home.components

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

/**
 * Intercepts navigations (external schemes to the browser) and serves every resource through the
 * asset loader. Records page readiness only — `onPageFinished` does not mean the map has rendered.
 *
 * Only the local `appassets` origin loads in the WebView. A user-initiated main-frame navigation
 * to one of [BROWSER_SCHEMES] is handed to an external activity; every other navigation is
 * cancelled.
 *
 * It also owns the renderer-death circuit breaker: deaths are counted in a 5-minute sliding
 * window. Below 2 deaths, [rendererGeneration] is incremented so the WebView is recreated;
 * at 2 deaths, [rendererGaveUp] is set instead. The dead view is always contained
 * (`true` is returned), so the app process survives.
 *
 * @property context Launches external link schemes in a browser.
 * @property assetLoader Serves the WebView's local assets.
 * @property pageReady Set true once the map page has finished loading.
 * @property crashedViews WebViews already dead and destroyed, tracked so disposal skips a
 *   second destroy (see [WebViewDisposer]).
 * @property rendererDeathsMs Monotonic timestamps of recent renderer deaths used by the circuit
 *   breaker.
 * @property lastRendererDeath Set to a death description on each renderer death.
 * @property rendererGaveUp Set true when the circuit opens.
 * @property rendererGeneration Currently hosted WebView generation; each recreate bumps it.
 */
internal class WebMapViewClient(
    private val context: Context,
    private val assetLoader: WebViewAssetLoader,
    private val pageReady: MutableState<Boolean>,
    private val crashedViews: MutableSet<WebView>,
    private val rendererDeathsMs: MutableList<Long>,
    private val lastRendererDeath: MutableState<String?>,
    private val rendererGaveUp: MutableState<Boolean>,
    private val rendererGeneration: MutableIntState,
) : WebViewClientCompat() {
    /**
     * Handles whitelisting and hands non-internal requests to the system.
     *
     * @param view Current WebView.
     * @param request Requested URL with main-frame and gesture state.
     * @return Whether WebView must cancel the request.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean =
        when {
            // Requests for the local asset origin load normally, and every other host falls
            // through to the branches below.
            request.url.host == WebViewAssetLoader.DEFAULT_DOMAIN -> false
            // Only user-initiated main-frame links leave the app; automatic navigations stay cancelled.
            request.isForMainFrame && request.hasGesture() && request.url.scheme in BROWSER_SCHEMES -> {
                // A missing handler for the scheme throws, so the failure is caught and logged
                // instead of crashing the app from a WebView callback.
                runCatching {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }.onFailure { Log.w("WebMapView", "No activity for ${request.url.scheme}: link") }
                // Navigation is still cancelled whether or not anything handled the intent.
                true
            }
            else -> true
        }

    /**
     * Serves requests through the local asset loader.
     *
     * @param view Current WebView.
     * @param request Requested asset URL.
     * @return Local response, or null to let WebView load the request itself.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? = assetLoader.shouldInterceptRequest(request.url)

    /**
     * Marks the page as loaded. The page boots the map engine asynchronously, so this may flip
     * before the map renders.
     */
    override fun onPageFinished(
        view: WebView,
        url: String,
    ) {
        // This only records that the document loaded. Map readiness arrives separately through the
        // bridge's `ready` event.
        pageReady.value = true
    }

    /**
     * Contains a renderer death instead of letting it terminate the process: records the view as
     * crashed, detaches and destroys it, and counts the death. Fewer than 2 deaths within 5 minutes
     * bump the generation so a fresh WebView is created; otherwise the breaker gives up.
     *
     * @param view WebView whose renderer died.
     * @param detail Termination detail.
     * @return Always true, as the death has been handled.
     */
    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        val deathMsg = if (detail.didCrash()) "renderer crashed" else "renderer killed by the system"
        Log.e("WebMapView", "WebView $deathMsg; containing")
        // The view is recorded before it is destroyed, so the later disposal sees it in the set
        // and skips a second native destroy.
        crashedViews.add(view)
        (view.parent as? ViewGroup)?.removeView(view)
        // A view whose renderer is gone can't be reused, so it is detached and destroyed here
        // rather than left in the hierarchy.
        view.destroy()
        lastRendererDeath.value = deathMsg
        // The monotonic clock keeps the window correct across wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        // Forget deaths older than 5 minutes.
        rendererDeathsMs.removeAll { now - it > 300_000L }
        rendererDeathsMs.add(now)
        // A second death within the window opens the breaker, and no new generation is requested
        // after that. Two deaths at t=0 and t=60,000 give a size of 2 and give up.
        if (rendererDeathsMs.size >= 2) {
            rendererGaveUp.value = true
        } else {
            // Bumping the generation is the signal to build a fresh WebView.
            rendererGeneration.intValue++
        }
        // Returning true keeps the app process alive after the renderer dies.
        return true
    }
}
