package io.github.talrolix.femto.data.diagnostics

/** The WebView facts: the provider [packageInfo], its [version] and the [userAgent] the map sends. */
internal fun webViewFactsFrom(
    packageInfo: String?,
    version: String?,
    userAgent: String?,
): List<DiagnosticFact> = listOf(
    if (packageInfo != null) fact("WebView package", packageInfo) else status("WebView package", "missing", FactHealth.ERROR),
    fact("WebView version", version ?: "unknown"),
    if (userAgent != null) fact("User agent", userAgent) else status("User agent", "unavailable", FactHealth.WARNING),
)
