/*
 * Turns a per-family key function into an index-based one for a lazy list, by reading items at
 * that index.
 */
package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.SystemFontFamily

internal class SystemFontsKey(
    private val key: (SystemFontFamily) -> Any?,
    private val items: List<SystemFontFamily>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
