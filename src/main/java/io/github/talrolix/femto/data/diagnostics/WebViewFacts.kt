package io.github.talrolix.femto.data.diagnostics

/** The WebView facts: the [provider] package, its [version] and the [userAgent] the map sends. */
internal fun webViewFactsFrom(
    provider: String?,
    version: String?,
    userAgent: String?,
): List<DiagnosticFact> = listOf(
    if (provider != null) fact("WebView package", provider) else status("WebView package", "missing", FactHealth.ERROR),
    fact("WebView version", version ?: "unknown"),
    if (userAgent != null) fact("User agent", userAgent) else status("User agent", "unavailable", FactHealth.WARNING),
)
