/*
 * Adapts a per-family content-type function to the index-based form a lazy list takes, by looking
 * up the family in items.
 */
package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.SystemFontFamily

internal class SystemFontsContentType(
    private val contentType: (SystemFontFamily) -> Any?,
    private val items: List<SystemFontFamily>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
