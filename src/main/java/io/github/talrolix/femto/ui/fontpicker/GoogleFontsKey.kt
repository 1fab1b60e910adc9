/*
 * Turns a per-family key function into an index-based one for a lazy list, by reading items at
 * that index.
 */
package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.GoogleFontFamily

internal class GoogleFontsKey(
    private val key: (GoogleFontFamily) -> Any?,
    private val items: List<GoogleFontFamily>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
