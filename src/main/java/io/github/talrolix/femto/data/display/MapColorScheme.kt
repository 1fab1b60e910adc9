package io.github.talrolix.femto.data.display

/** The vector-map basemap colour scheme. */
enum class MapColorScheme {
    ACCENT,
    POSITRON,
    BRIGHT,
    LIBERTY,
    DARK_MATTER,
    DARK,
    FIORD,
    /**
     * CUSTOM is the last scheme; new presets added after it would shift its ordinal.
     */
    CUSTOM,
}
