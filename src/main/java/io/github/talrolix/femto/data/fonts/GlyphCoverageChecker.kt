package io.github.talrolix.femto.data.fonts

import java.io.File

/**
 * Checks whether a font file covers the code points of a given string — used to keep the CJK slot
 * to fonts that actually render the pickable CJK characters (e.g. Japanese).
 */
interface GlyphCoverageChecker {

    /**
     * The pickable characters in [characters] that [file] has a glyph for, returned as the
     * characters themselves. `null` when coverage can't be determined — callers treat that as
     * "unknown", never as "uncovered".
     */
    fun coverage(file: File, characters: List<String>): Set<String>?
}
