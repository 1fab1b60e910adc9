package io.github.talrolix.femto.data.fonts

/** The two font choices of the app: one for Latin text, one for CJK text. */
enum class FontSlot {
    /**
     * Each entry maps to one property of FontSelection through its get operator.
     */
    LATIN,
    CJK,
}
