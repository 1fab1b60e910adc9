/*
 * Tests the map panel's WebView host. Most tests find the WebView by walking the activity's view
 * tree, then call its client and JavaScript bridge directly. Robolectric's WebView shadow records
 * the loaded URL, the last evaluated script and the registered interfaces. config is Compose
 * state, so reassigning it recomposes the panel, which pushes new settings or switches to a new
 * tile host. The last test bypasses Robolectric: it serves the page's built assets over a local
 * HTTP server and loads them in headless Chromium, reading events back from the document title.
 */
package io.github.talrolix.femto.ui.home.components

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.WebViewAssetLoader
import com.sun.net.httpserver.HttpServer
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.map.MapRuntimeSignals
import io.github.talrolix.femto.ui.theme.FemtoTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MapPanelTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val zooms = mutableListOf<Int>()
    /**
     * Starts with the red accent, so the blue switch later produces a different water colour.
     */
    private var config by mutableStateOf(accented(AccentColor.RED))

    private fun accented(accent: AccentColor) = mapConfigOf(DisplaySettings.default.copy(accentColor = accent), darkTheme = false)

    private fun show() =
        rule.setContent { FemtoTheme { MapPanel(config, location = null, onZoom = { zooms += it }, onToggleNorthUp = {}) } }

    /**
     * Depth-first search: returns this view if it is a WebView, otherwise the first WebView found
     * among its children, or null when there is none.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    private fun mapView(): WebView? = rule.activity.window.decorView.webView()

    private fun node(id: Int) = rule.onNodeWithContentDescription(rule.activity.getString(id))

    /**
     * Reports a renderer crash, for passing to onRenderProcessGone.
     */
    private val gone =
        object : RenderProcessGoneDetail() {
            override fun didCrash() = true

            override fun rendererPriorityAtExit() = 0
        }

    /**
     * A minimal main-frame GET for the URL, used to ask the client's interception whether it
     * serves that URL.
     */
    private fun request(url: String) =
        object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)

            override fun isForMainFrame() = true

            override fun isRedirect() = false

            override fun hasGesture() = false

            override fun getMethod() = "GET"

            override fun getRequestHeaders() = emptyMap<String, String>()
        }

    @Test
    fun panelLoadsThePageWithTheBridgeAndFollowsItsEvents() {
        show()
        val webView = mapView()!!
        assertEquals(MAP_PAGE_URL, shadowOf(webView).lastLoadedUrl)
        // The client answers the page URL itself with a non-null body.
        assertNotNull(webView.webViewClient.shouldInterceptRequest(webView, request(MAP_PAGE_URL))?.data)
        val bridge = shadowOf(webView).getJavascriptInterface(MAP_BRIDGE_NAME) as WebMapJsBridge
        assertEquals(BuildConfig.MAP_TILE_HOST, bridge.tileHost())

        // Once the page is up it gets the settings, with the accent colours of the accent setting.
        rule.runOnUiThread { webView.webViewClient.onPageFinished(webView, MAP_PAGE_URL) }
        rule.waitForIdle()
        val redWater = config.accentColors.water
        // The shadow keeps only the most recent script, so after the switch to blue this check
        // sees the new push.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(redWater))
        config = accented(AccentColor.BLUE)
        rule.waitForIdle()
        assertNotEquals(redWater, config.accentColors.water)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains(config.accentColors.water))

        node(R.string.map_zoom_in_desc).performClick()
        node(R.string.map_zoom_out_desc).performClick()
        // Zoom in and zoom out report +1 and −1, in tap order.
        assertEquals(listOf(1, -1), zooms)

        node(R.string.map_recenter_desc).assertIsSelected()
        // A follow=false event from the page clears the recenter button's selected state.
        bridge.onMapEvent("follow", "false")
        rule.waitForIdle()
        node(R.string.map_recenter_desc).assertIsNotSelected()

        node(R.string.map_compass_desc).assertExists()
        // A fatal event swaps the map for the failure message, removes the compass, and stores the
        // detail as the last failure.
        bridge.onMapEvent("fatal", "engine: no WebGL")
        rule.waitForIdle()
        rule.onNodeWithText(rule.activity.getString(R.string.map_live_init_failed)).assertExists()
        node(R.string.map_compass_desc).assertDoesNotExist()
        assertEquals("engine: no WebGL", MapRuntimeSignals.snapshot().lastFailure)

        // Spent retries come back once a page reports ready; a new tile host is then offered first.
        val event = { kind: String -> bridge.onMapEvent(kind, "engine: no WebGL").also { rule.waitForIdle() } }
        // Three more fatal events arrive after waits of 4, 8 and 16 s, then a ready event with no
        // wait, each followed by waitForIdle.
        listOf(4_000L, 8_000L, 16_000L, 0L).forEach { rule.mainClock.advanceTimeBy(it); event(if (it == 0L) "ready" else "fatal") }
        // 4 s after the ready event, the failure message is gone.
        rule.mainClock.advanceTimeBy(4_000L)
        rule.onNodeWithText(rule.activity.getString(R.string.map_live_init_failed)).assertDoesNotExist()
        config = config.copy(tileHost = "https://tiles.example.org")
        rule.waitForIdle()
        // The bridge is read from whatever WebView is now in the tree, so mapView() is called
        // again.
        assertEquals("https://tiles.example.org", (shadowOf(mapView()!!).getJavascriptInterface(MAP_BRIDGE_NAME) as WebMapJsBridge).tileHost())
    }

    @Test
    fun twoRendererDeathsWithinFiveMinutesGiveUpToTheFallback() {
        show()
        repeat(2) {
            // The WebView is looked up again on each round, since a death may change which view is
            // current.
            val webView = mapView()!!
            rule.runOnUiThread { webView.webViewClient.onRenderProcessGone(webView, gone) }
            rule.waitForIdle()
        }
        rule.onNodeWithText(rule.activity.getString(R.string.map_live_renderer_gone)).assertExists()
        // After giving up, no WebView remains in the tree.
        assertNull(mapView())
    }

    @Test
    fun olderDeathsAreForgottenAndTileHostsTakeTurns() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // One earlier death 300,001 ms ago, just past five minutes, so the new death counts alone:
        // no give-up, and the generation goes from 0 to 1.
        val deaths = mutableListOf(SystemClock.elapsedRealtime() - 300_001L)
        val gaveUp = mutableStateOf(false)
        val generation = mutableIntStateOf(0)
        val client =
            WebMapViewClient(
                context,
                WebViewAssetLoader.Builder().build(),
                mutableStateOf(false),
                mutableSetOf(),
                deaths,
                mutableStateOf(null),
                gaveUp,
                generation,
            )
        client.onRenderProcessGone(WebView(context), gone)
        assertFalse(gaveUp.value)
        assertEquals(1, generation.intValue)

        val hosts = tileHostsOf(MapConfig(tileHost = " https://tiles.example.org/ "))
        // The configured host is trimmed and its trailing slash dropped, and the build's host
        // follows it.
        assertEquals(listOf("https://tiles.example.org", BuildConfig.MAP_TILE_HOST), hosts)
        // Attempts take hosts in turn: attempt 0 takes the first, 1 the second, and 2 wraps back
        // to the first.
        assertEquals(listOf(hosts[0], hosts[1], hosts[0]), (0..2).map { tileHostForAttempt(hosts, it) })
        assertEquals(listOf(BuildConfig.MAP_TILE_HOST), tileHostsOf(MapConfig()))
    }

    /** The page, in headless Chromium with a test object for the bridge and a local style, reports ready. */
    @Test
    fun pageReportsReadyInChromium() {
        val dir = File("target/assets/map")
        // Port 0 lets the system pick a free port, which the style URL then carries.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val style = "http://127.0.0.1:${server.address.port}/style.json"
        val bridge = "window.FemtoBridge = { tileHost: () => '', initialStyleUrl: () => '$style', " +
            "onMapEvent: (kind, detail) => { document.title += kind + ':' + detail + ';' } };"
        // The rewritten page defines the bridge before map.js loads, then configures the map with
        // the test config and the local style.
        val page = File(dir, "index.html").readText().replace(
            "<script src=\"map.js\"></script>",
            "<script>$bridge</script><script src=\"map.js\"></script><script>femtoMap.configure(${pageConfigJson(config, style)})</script>",
        )
        server.createContext("/") { exchange ->
            val body = when (val path = exchange.requestURI.path) {
                "/index.html" -> page.toByteArray()
                "/style.json" -> """{"version":8,"sources":{},"layers":[{"id":"land","type":"background"}]}""".toByteArray()
                else -> File(dir, path).takeIf { it.isFile }?.readBytes()
            }
            // The page and style are served from memory and other paths from the asset directory;
            // unknown paths get a 404, and a length of -1 tells the server to send no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        server.start()
        try {
            // Under load the first frame can miss the time budget: a few fresh starts before it fails.
            val ready = Regex("<title>[^<]*ready:maplibre-gl")
            var dom = ""
            for (attempt in 1..3) {
                // The temporary profile directory gives each start a fresh state; SwiftShader
                // gives software WebGL, and the virtual time budget lets the page run before the
                // DOM is dumped to stdout.
                dom = ProcessBuilder(
                    "chromium", "--headless", "--no-sandbox", "--enable-unsafe-swiftshader", "--no-first-run",
                    "--disable-background-networking", "--disable-component-update", "--disable-sync",
                    "--force-prefers-reduced-motion", "--user-data-dir=${Files.createTempDirectory("chromium")}",
                    "--virtual-time-budget=60000", "--dump-dom", style.replace("style.json", "index.html"),
                ).redirectError(ProcessBuilder.Redirect.DISCARD).start().inputStream.bufferedReader().readText()
                if (ready.containsMatchIn(dom)) break
            }
            // The last dumped DOM is the failure message.
            assertTrue(dom, ready.containsMatchIn(dom))
        } finally {
            // The server stops even when Chromium fails or the assertion throws.
            server.stop(0)
        }
    }
}
