package io.github.talrolix.femto.data.fonts

/** The chosen font per slot; null keeps the slot on the default font. */
data class FontSelection(
    val latin: FontSource? = null,
    val cjk: FontSource? = null,
) {
    /** The source chosen for [slot]. */
    operator fun get(slot: FontSlot): FontSource? = when (slot) {
        // The when has no else branch, so a new FontSlot entry will not compile until it is mapped
        // here.
        FontSlot.LATIN -> latin
        FontSlot.CJK -> cjk
    }
}
