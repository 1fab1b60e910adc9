package io.github.talrolix.femto.data.fonts

/**
 * Prefix marking a font source taken from Google Fonts; the family name follows it.
 */
private const val GOOGLE_PREFIX = "google:"

/**
 * Prefix marking a font source installed on the device.
 */
private const val SYSTEM_PREFIX = "system:"

/** Where a chosen font comes from. */
sealed interface FontSource {
    /** A Google Fonts family, downloaded on choice. */
    data class GoogleFonts(val family: String) : FontSource

    /** A font family installed on the device. */
    data class SystemFont(val familyName: String) : FontSource

    /** The name shown for this source. */
    val displayName: String
        get() = when (this) {
            is GoogleFonts -> family
            is SystemFont -> familyName
        }

    /** The stored form: a prefix, then the family name. */
    fun encode(): String = when (this) {
        is GoogleFonts -> GOOGLE_PREFIX + family
        is SystemFont -> SYSTEM_PREFIX + familyName
    }

    companion object {
        /** Reads a stored form back; null for anything [encode] does not write. */
        fun decode(stored: String): FontSource? = when {
            stored.startsWith(GOOGLE_PREFIX) -> GoogleFonts(stored.removePrefix(GOOGLE_PREFIX))
            stored.startsWith(SYSTEM_PREFIX) -> SystemFont(stored.removePrefix(SYSTEM_PREFIX))
            else -> null
        }
    }
}

/** The family name of the chosen source, or null when the slot keeps the default font. */
val FontSource?.displayNameOrNull: String?
    get() = this?.displayName
