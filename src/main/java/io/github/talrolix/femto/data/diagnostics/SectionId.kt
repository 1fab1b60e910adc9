/*
 * Lists the sections a diagnostics report can hold; each SectionCollector pairs one id with the
 * suspending producer of its payload.
 */
package io.github.talrolix.femto.data.diagnostics

/** Sections included in a diagnostics report. */
enum class SectionId {
    APP,

    CRASH_HISTORY,

    DEVICE,

    DISPLAY,

    GRAPHICS,

    PERMISSIONS,

    MUSIC,

    NETWORK,

    LOCATION,

    LOCALE_TIME,

    PERFORMANCE,

    STORAGE,

    INPUT,

    WEBVIEW,

    MAP,

    SETTINGS,

    LOGS,
}
