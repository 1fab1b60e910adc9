package io.github.talrolix.femto

/**
 * Applies bar icon contrast for the given dark theme flag.
 */
internal fun MainActivity.applyBarIconContrast(darkTheme: Boolean) {
    // Calls the member overload, which takes precedence over this extension.
    applyBarIconContrast(darkTheme)
}
