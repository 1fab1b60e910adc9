/*
 * Reads the current WebView package and default user agent on the IO dispatcher, appends
 * femtoUserAgent, and wraps the list from webViewFactsFrom as a Facts payload.
 */
package io.github.talrolix.femto.data.diagnostics

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

import io.github.talrolix.femto.data.common.femtoUserAgent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WebViewFactsCollector(private val context: Context) {
    suspend fun webViewFacts(): SectionPayload.Facts = withContext(Dispatchers.IO) {
        val pkg = WebView.getCurrentWebViewPackage()
        // If reading the default agent throws, agent becomes null instead of the call failing.
        val agent = runCatching { WebSettings.getDefaultUserAgent(context) }
            .getOrNull()
            ?.let { "$it $femtoUserAgent" }
        // A null package leaves both provider and version null.
        val facts = webViewFactsFrom(
            provider = pkg?.let { "${it.packageName} ${it.versionName}" },
            version = pkg?.versionName,
            userAgent = agent,
        )
        SectionPayload.Facts(facts)
    }
}
