package io.github.talrolix.femto.ui.home.components

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.data.map.MapRuntimeSignals

/**
 * Live-map values and events exchanged with the page through a JavaScript interface.
 *
 * @property tileHosts Candidate tile hosts.
 * @property retryAttempts Retry attempt counter that selects the tile host.
 * @property currentStyleUrl The current style URL.
 * @property config Google Maps configuration injected into the live page.
 * @property dark Whether to request the Google Maps dark scheme.
 * @property mainThreadHandler Dispatches UI callbacks off the JavaScript bridge thread.
 * @property lastFatalDetail Receives the detail of a fatal map event.
 * @property liveInitFailed Set true when the live map reports a fatal event.
 * @property currentOnFollowChange Current follow-mode change callback.
 * @property currentOnBearingChange Current bearing change callback.
 */
internal class WebMapJsBridge(
    private val tileHosts: List<String>,
    private val retryAttempts: MutableIntState,
    private val currentStyleUrl: State<String>,
    private val config: MapConfig,
    private val dark: Boolean,
    private val mainThreadHandler: Handler,
    private val lastFatalDetail: MutableState<String?>,
    private val liveInitFailed: MutableState<Boolean>,
    private val currentOnFollowChange: State<(Boolean) -> Unit>,
    private val currentOnBearingChange: State<(Float) -> Unit>,
) {
    /** The tile host for the current retry attempt. */
    @JavascriptInterface
    fun tileHost(): String =
        tileHostForAttempt(tileHosts, retryAttempts.intValue)

    /** The terrain source's TileJSON endpoint. */
    @JavascriptInterface
    fun terrainTileJsonUrl(): String = BuildConfig.MAP_TERRAIN_TILEJSON_URL

    /** The style URL the page reads at boot. */
    @JavascriptInterface
    fun initialStyleUrl(): String = currentStyleUrl.value

    /** The Google Maps JavaScript API key. */
    @JavascriptInterface
    fun googleMapsApiKey(): String = config.googleMapsApiKey

    /** The Cloud Map ID. */
    @JavascriptInterface
    fun googleMapsMapId(): String = config.googleMapsMapId

    /** Name of the selected Google Maps rendering mode. */
    @JavascriptInterface
    fun googleMapsRendering(): String = config.googleMapsRendering.name

    /** The Google colour scheme, matching [dark]. */
    @JavascriptInterface
    fun googleMapsColorScheme(): String = if (dark) "DARK" else "LIGHT"

    /**
     * Receives an event from the page.
     *
     * @param kind Event kind — one of `ready`, `fatal`, `error`, `follow`, `bearing`, or `frames`.
     * @param detail Event payload's string form.
     */
    @JavascriptInterface
    fun onMapEvent(
        kind: String,
        detail: String,
    ) {
        // Bridge methods run on a WebView background thread. Compose state and UI callbacks are
        // only touched inside `mainThreadHandler.post`, while the log and signal calls run
        // directly.
        when (kind) {
            // The map rendered: the failure count starts again, keeping the tile host that served it.
            "ready" -> {
                MapRuntimeSignals.recordRendered(detail)
                mainThreadHandler.post { retryAttempts.intValue %= tileHosts.size }
            }
            // Fatal failure: record it and mark the live map as failed on the UI thread.
            "fatal" -> {
                // The detail is logged and recorded immediately, before the posted UI update runs.
                Log.e("WebMapView", "LIVE map fatal: $detail")
                // The failure is stamped with the monotonic clock, the same time base used for the
                // frame reports.
                MapRuntimeSignals.recordFailure(detail, SystemClock.elapsedRealtime())
                // Both states are set in one posted block, so observers on the UI thread see the
                // detail together with the failed flag.
                mainThreadHandler.post {
                    // The detail is written before the failed flag is set.
                    lastFatalDetail.value = detail
                    liveInitFailed.value = true
                }
            }
            // Transient runtime error: log only.
            "error" -> Log.w("WebMapView", "LIVE map transient error: $detail")
            // Follow-mode change; bridge calls arrive off the UI thread.
            "follow" -> mainThreadHandler.post { currentOnFollowChange.value(detail.toBoolean()) }
            // Bearing change; unparsable values are ignored.
            "bearing" -> detail.toFloatOrNull()?.let {
                // The parsed float is captured before posting. Text such as "abc" is dropped,
                // while "12.5" is delivered as 12.5f.
                mainThreadHandler.post { currentOnBearingChange.value(it) }
            }
            // Frame count reported by the page.
            "frames" -> MapRuntimeSignals.recordPageFrames(detail, SystemClock.elapsedRealtime())
            // Unknown event kinds are logged so they don't vanish.
            else -> Log.w("WebMapView", "Unknown map event '$kind': $detail")
        }
    }
}
