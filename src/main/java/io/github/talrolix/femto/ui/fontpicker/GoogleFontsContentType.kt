/*
 * Adapts a per-family content-type function to the index-based form a lazy list takes, by looking
 * up the family in items.
 */
package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.GoogleFontFamily

internal class GoogleFontsContentType(
    private val contentType: (GoogleFontFamily) -> Any?,
    private val items: List<GoogleFontFamily>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
