/*
 * Describes the font picker's user actions: choosing a FontSource, or searching by query text.
 */
package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.FontSource

/** 全ての操作をこの 2 つにまとめる。 */
sealed interface FontPickerAction {
    data class Choose(val source: FontSource) : FontPickerAction

    data class Search(val query: String) : FontPickerAction
}
