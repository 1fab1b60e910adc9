package io.github.talrolix.femto.ui.home.components

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.webkit.WebViewAssetLoader
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MapPinOff
import dev.chrisbanes.haze.rememberHazeState
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.MapBackend
import io.github.talrolix.femto.data.display.MapColorScheme
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoIcon
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The map page, served from src/main/assets/map/ by the asset loader. */
internal const val MAP_PAGE_URL = "https://appassets.androidplatform.net/assets/map/index.html"

/** Name the page reaches [WebMapJsBridge] under (`window.FemtoBridge`). */
internal const val MAP_BRIDGE_NAME = "FemtoBridge"

/** Reloads of a failed live map before the fallback stays. */
private const val MAX_LIVE_RETRIES = 3

/** Wait before the first reload; each further one waits twice as long. */
private const val LIVE_RETRY_BASE_MS = 4_000L

/**
 * The home map: the live map page in a WebView, its compass and controls, and the [Fallback] with
 * its notice when the live map can't run (renderer gave up, the page failed, no Google Maps key,
 * no WebView). Zoom and north-up go to the caller, which stores them; follow mode is the panel's.
 * The controls stand at [controlsAlignment], so the caller can keep them clear of its cards.
 */
@Composable
internal fun MapPanel(
    config: MapConfig,
    location: Location?,
    onZoom: (Int) -> Unit,
    onToggleNorthUp: () -> Unit,
    modifier: Modifier = Modifier,
    controlsAlignment: Alignment = Alignment.TopEnd,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The bridge receives this main-thread handler because the page's calls into it arrive on a
    // WebView background thread.
    val mainThreadHandler = remember { Handler(Looper.getMainLooper()) }
    val assetLoader =
        remember(context) {
            // The path handler serves app assets under MAP_PAGE_URL's https origin, so the page
            // loads from src/main/assets/map/.
            WebViewAssetLoader.Builder().addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context)).build()
        }
    // This set is shared by the view client and WebViewDisposer.
    val crashedViews = remember { mutableSetOf<WebView>() }
    val rendererDeathsMs = remember { mutableListOf<Long>() }
    val lastRendererDeath = remember { mutableStateOf<String?>(null) }
    val rendererGaveUp = remember { mutableStateOf(false) }
    // Bumping the generation builds a fresh WebView through the key below.
    val rendererGeneration = remember { mutableIntStateOf(0) }
    val pageReady = remember { mutableStateOf(false) }
    val lastFatalDetail = remember { mutableStateOf<String?>(null) }
    val liveInitFailed = remember { mutableStateOf(false) }
    // A new tile host starts the count again, so it is offered first.
    val retryAttempts = remember(config.tileHost) { mutableIntStateOf(0) }
    // Follow mode lives only in the panel and starts on, so each new panel follows the user.
    var followMode by remember { mutableStateOf(true) }
    var bearing by remember { mutableFloatStateOf(0f) }
    // The bridge outlives recompositions, so it calls through these State objects rather than
    // capturing lambdas.
    val onFollowChange = rememberUpdatedState<(Boolean) -> Unit> { followMode = it }
    val onBearingChange = rememberUpdatedState<(Float) -> Unit> { bearing = it }
    val tileHosts = remember(config.tileHost) { tileHostsOf(config) }
    // The host rotates with the attempt count; with two hosts, attempt 3 takes index 3 mod 2 = 1,
    // the second host.
    val styleUrl = rememberUpdatedState(styleUrlOf(config, tileHostForAttempt(tileHosts, retryAttempts.intValue)))
    // A Google backend with a blank key never builds a WebView, and the notice explains why.
    val googleWithoutKey = config.backend == MapBackend.GOOGLEMAPS && config.googleMapsApiKey.isBlank()
    val liveAllowed = !googleWithoutKey && !rendererGaveUp.value

    // What the page reads only when it boots: a change builds a new page.
    val bootKey =
        listOf(config.backend, config.tileHost, config.googleMapsApiKey, config.googleMapsMapId, config.googleMapsRendering, config.dark)
    // A null WebView means live maps are not allowed or the device has no WebView, and both cases
    // show the fallback.
    val webView: WebView? =
        if (liveAllowed) {
            // A new generation or boot key replaces the WebView, while other setting changes reach
            // the same page through configure.
            key(rendererGeneration.intValue, bootKey) {
                remember {
                    createMapWebView(context) {
                        webViewClient =
                            WebMapViewClient(
                                context,
                                assetLoader,
                                pageReady,
                                crashedViews,
                                rendererDeathsMs,
                                lastRendererDeath,
                                rendererGaveUp,
                                rendererGeneration,
                            )
                        // The interface is added before the first loadUrl, which happens in the
                        // DisposableEffect below, because the page sees it only from its next
                        // load.
                        addJavascriptInterface(
                            WebMapJsBridge(
                                tileHosts,
                                retryAttempts,
                                styleUrl,
                                config,
                                config.dark,
                                mainThreadHandler,
                                lastFatalDetail,
                                liveInitFailed,
                                onFollowChange,
                                onBearingChange,
                            ),
                            MAP_BRIDGE_NAME,
                        )
                    }
                }
            }
        } else {
            null
        }

    if (webView != null) {
        // Each new WebView loads the page once here, and retries reload it from the effect further
        // down.
        DisposableEffect(webView, lifecycleOwner) {
            loadMapPage(webView, pageReady, liveInitFailed, lastFatalDetail)
            val observer =
                LifecycleEventObserver { _, event ->
                    when (event) {
                        // Pausing the WebView with the lifecycle stops its timers and rendering
                        // while the app is in the background.
                        Lifecycle.Event.ON_RESUME -> webView.onResume()
                        Lifecycle.Event.ON_PAUSE -> webView.onPause()
                        else -> Unit
                    }
                }
            lifecycleOwner.lifecycle.addObserver(observer)
            WebViewDisposer(lifecycleOwner, observer, crashedViews, webView)
        }
        // pageConfig is an effect key, so any change to a setting outside bootKey is re-sent to
        // the running page.
        val pageConfig = pageConfigJson(config, styleUrl.value)
        LaunchedEffect(webView, pageReady.value, pageConfig) {
            // The window.femtoMap guard makes the call do nothing on a page that has not defined
            // the object.
            if (pageReady.value) webView.evaluateJavascript("window.femtoMap && femtoMap.configure($pageConfig)", null)
        }
        // Location is sent again once pageReady turns true, so a reloaded page gets the last known
        // position.
        LaunchedEffect(webView, pageReady.value, location) {
            if (pageReady.value && location != null) {
                // A fix without a bearing sends JS null, so the page keeps its current heading.
                val heading = if (location.hasBearing()) location.bearing.toString() else "null"
                webView.evaluateJavascript(
                    "window.femtoMap && femtoMap.setPosition(${location.latitude}, ${location.longitude}, $heading)",
                    null,
                )
            }
        }
    }

    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
    // The effect below is keyed on this step, so a change to the step, such as the app going to
    // the background during a wait, cancels the pending delay.
    val step = liveReloadStep(liveInitFailed.value, liveAllowed, retryAttempts.intValue, lifecycleState.isAtLeast(Lifecycle.State.RESUMED))
    LaunchedEffect(step, webView) {
        when (step) {
            // Held waits for a change in the step, and on return to the foreground the retry
            // starts again with its full delay.
            LiveReloadStep.None, LiveReloadStep.Held -> Unit
            is LiveReloadStep.Retry -> {
                // If this coroutine is cancelled during the wait, the attempt is not counted.
                delay(step.delayMs)
                // The next attempt takes the next tile host.
                retryAttempts.intValue++
                webView?.let { loadMapPage(it, pageReady, liveInitFailed, lastFatalDetail) }
            }
            // These steps reload without counting an attempt, so the host does not rotate.
            LiveReloadStep.CoveredReconnect, LiveReloadStep.Reconnect ->
                webView?.let { loadMapPage(it, pageReady, liveInitFailed, lastFatalDetail) }
        }
    }

    // A failed page keeps its WebView, and the fallback covers it.
    val showFallback = webView == null || liveInitFailed.value
    // The WebView can't be a haze source, so the controls are tinted glass without blur.
    val hazeState = rememberHazeState()
    // Blur is fixed at 0 regardless of the user's glass settings.
    val glassConfig = remember { GlassConfig(blurRadius = 0) }
    Box(modifier = modifier.fillMaxSize()) {
        if (webView != null) {
            // A new WebView (after a renderer death) needs a new AndroidView: its factory runs once.
            key(webView) { AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize()) }
        }
        // The fallback is drawn after the WebView, so it lies on top of it.
        if (showFallback) {
            Fallback(
                notice = liveMapNotice(config, rendererGaveUp.value, liveInitFailed.value, lastFatalDetail.value),
                modifier = Modifier.fillMaxSize(),
            )
        }
        Column(modifier = Modifier.align(controlsAlignment).padding(FemtoDimens.cardPadding)) {
            // The compass is hidden with the fallback, and the control column then reserves the
            // compass's space instead.
            val compassVisible = !showFallback
            if (compassVisible) {
                MapCompass({ bearing }, onToggleNorthUp, hazeState, glassConfig)
                // This 12.dp box must match the spacing inside MapControlColumn, or the buttons
                // shift when the compass hides.
                Box(modifier = Modifier.size(12.dp))
            }
            // The follow lambda reads followMode after flipping it, so the page receives the new
            // value.
            MapControlColumn(
                followMode = followMode,
                compassVisible = compassVisible,
                onZoomIn = { onZoom(1) },
                onZoomOut = { onZoom(-1) },
                onToggleFollow = {
                    followMode = !followMode
                    webView?.evaluateJavascript("window.femtoMap && femtoMap.setFollow($followMode)", null)
                },
                hazeState = hazeState,
                glassConfig = glassConfig,
            )
        }
    }
}

/** A WebView set up for the map page by [setup], or null where the device has no WebView. */
@SuppressLint("SetJavaScriptEnabled")
private fun createMapWebView(
    context: Context,
    setup: WebView.() -> Unit,
): WebView? =
    runCatching { WebView(context) }.getOrNull()?.apply {
        settings.javaScriptEnabled = true
        // A transparent background avoids a white flash before the page paints.
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
        setup()
    }

/** (Re)loads the map page, clearing what the last page reported. */
private fun loadMapPage(
    webView: WebView,
    pageReady: MutableState<Boolean>,
    liveInitFailed: MutableState<Boolean>,
    lastFatalDetail: MutableState<String?>,
) {
    // The flags are cleared before loading, so a stale ready flag cannot send configure or a
    // position to the page still loading.
    pageReady.value = false
    liveInitFailed.value = false
    lastFatalDetail.value = null
    webView.loadUrl(MAP_PAGE_URL)
}

/** The settings the page applies, as a JSON object (`femtoMap.configure`). */
internal fun pageConfigJson(
    config: MapConfig,
    styleUrl: String,
): String =
    buildJsonObject {
        // Enum names are sent as they stand, so renaming a constant changes what the page
        // receives.
        put("backend", config.backend.name)
        // The scheme sent is already resolved for dark, so the page never chooses between the
        // light and dark schemes.
        put("scheme", config.scheme.name)
        put("styleUrl", styleUrl)
        put("dark", config.dark)
        put("tiltDeg", config.tiltDeg)
        put("zoom", config.zoom)
        put("northUp", config.northUp)
        put("markerPos", config.markerPos)
        put("buildings3d", config.buildings3d)
        put("terrain", config.terrain)
        put("googleMapsMapType", config.googleMapsMapType.name)
        put("googleMapsTraffic", config.googleMapsTraffic)
        put(
            "accentColors",
            buildJsonObject {
                // Each colour is a "#RRGGBB" string produced by accentMapColors.
                with(config.accentColors) {
                    put("background", background)
                    put("water", water)
                    put("land", land)
                    put("roadMajor", roadMajor)
                    put("roadMinor", roadMinor)
                    put("roadCasing", roadCasing)
                    put("building", building)
                    put("label", label)
                }
            },
        )
    }.toString()

/**
 * The next step of the live reload loop: a failed page is reloaded after a growing wait while the
 * app is in front, held while it is not, and left to the fallback once the retries are spent.
 */
internal fun liveReloadStep(
    failed: Boolean,
    liveAllowed: Boolean,
    attempts: Int,
    resumed: Boolean,
): LiveReloadStep =
    when {
        // None is checked before resumed, so spent or disallowed retries stay None even in the
        // background.
        !failed || !liveAllowed || attempts >= MAX_LIVE_RETRIES -> LiveReloadStep.None
        // The base wait doubles with each attempt, giving 4000, 8000 and 16000 ms for attempts 0
        // to 2, after which the retries are spent.
        !resumed -> LiveReloadStep.Held
        else -> LiveReloadStep.Retry(delayMs = LIVE_RETRY_BASE_MS shl attempts, onReturn = false)
    }

/**
 * The notice over the fallback, or null for the plain "map unavailable": the renderer gave up,
 * Google Maps has no key, or the page failed (for Google Maps, for a custom style, refused by the
 * tile server (HTTP 401/403), a style that could not be fetched, or the engine failing to start).
 */
internal fun liveMapNotice(
    config: MapConfig,
    rendererGaveUp: Boolean,
    liveInitFailed: Boolean,
    fatalDetail: String?,
): LiveMapNoticeText? {
    // A null detail becomes empty, matches no prefix and falls through to the last branch.
    val detail = fatalDetail.orEmpty()
    return when {
        // These two notices apply without a page failure, because in both cases no WebView is
        // built.
        rendererGaveUp -> LiveMapNoticeText(R.string.map_live_renderer_gone, R.string.map_live_renderer_gone_hint)
        config.backend == MapBackend.GOOGLEMAPS && config.googleMapsApiKey.isBlank() ->
            LiveMapNoticeText(R.string.map_googlemaps_no_key, R.string.map_googlemaps_no_key_hint)
        // Without a failure or either no-WebView cause, the fallback shows the plain "map
        // unavailable".
        !liveInitFailed -> null
        config.backend == MapBackend.GOOGLEMAPS ->
            LiveMapNoticeText(R.string.map_googlemaps_failed, R.string.map_googlemaps_failed_hint)
        // This notice applies only when the user set a custom URL; a blank one uses a host style
        // and falls through to the checks below.
        detail.startsWith("style:") && config.scheme == MapColorScheme.CUSTOM && config.customStyleUrl.isNotBlank() ->
            LiveMapNoticeText(R.string.map_custom_style_failed, R.string.map_custom_style_failed_hint)
        "HTTP 401" in detail || "HTTP 403" in detail ->
            LiveMapNoticeText(R.string.map_live_data_refused, R.string.map_live_data_refused_hint)
        // This comes after the HTTP 401/403 check, so a refused style fetch shows the refusal
        // notice instead.
        detail.startsWith("style:") ->
            LiveMapNoticeText(R.string.map_live_data_unavailable, R.string.map_live_data_unavailable_hint)
        else -> LiveMapNoticeText(R.string.map_live_init_failed, R.string.map_live_init_failed_hint)
    }
}

/** Stands in for the live map: an icon with [notice]'s title and hint, or "map unavailable". */
@Composable
internal fun Fallback(
    notice: LiveMapNoticeText? = null,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant).padding(FemtoDimens.screenPadding),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FemtoIcon(
                Lucide.MapPinOff,
                contentDescription = null,
                modifier = Modifier.size(FemtoDimens.minTouchTarget),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = stringResource(notice?.title ?: R.string.map_unavailable),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            if (notice != null) {
                Text(
                    text = stringResource(notice.hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
