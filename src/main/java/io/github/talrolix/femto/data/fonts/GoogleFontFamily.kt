package io.github.talrolix.femto.data.fonts

import kotlinx.serialization.Serializable

/**
 * Defaults let a listing entry that omits category, subsets or popularity still decode.
 */
@Serializable
data class GoogleFontFamily(
    val family: String,
    val category: String = "",
    val subsets: List<String> = emptyList(),
    /** Lower is more popular; [Int.MAX_VALUE] when the listing doesn't rank it. */
    val popularity: Int = Int.MAX_VALUE,
) {
    /**
     * Only the exact "japanese" subset counts, unlike supportsCjk which also accepts Korean and
     * any "chinese" variant.
     */
    val supportsJapanese: Boolean
        get() = subsets.contains("japanese")

    /** Whether the family ships any CJK subset (Japanese, Korean, or Chinese) to drive the CJK slot. */
    val supportsCjk: Boolean
        get() = subsets.any { it == "japanese" || it == "korean" || it.startsWith("chinese") }

    /** Whether this family is a sensible choice for [slot] (CJK requires a CJK subset). */
    fun fits(slot: FontSlot): Boolean = when (slot) {
        // Every family can fill the Latin slot.
        FontSlot.LATIN -> true
        // A family with no subsets never fits the CJK slot.
        FontSlot.CJK -> supportsCjk
    }
}
