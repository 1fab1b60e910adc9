package io.github.talrolix.femto.data.fonts

import java.io.File

/**
 * A downloaded font on disk — either one static [File] per weight or a single
 * variable-font [File].
 */
sealed interface CachedFont {
    /**
     * Keys are font weights; each maps to the file holding that weight.
     */
    data class Static(val fileByWeight: Map<Int, File>) : CachedFont

    /**
     * One file serves every weight.
     */
    data class Variable(val file: File) : CachedFont
}
