/*
 * Draws one installed-font row for a lazy list index. The row is marked selected when the picker's
 * selected source equals the SystemFont for this family name, and tapping it sends a Choose action
 * with that same source.
 */
package io.github.talrolix.femto.ui.fontpicker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import io.github.talrolix.femto.data.fonts.FontSource
import io.github.talrolix.femto.data.fonts.SystemFontFamily

internal class SystemFontsItemContent(
    private val items: List<SystemFontFamily>,
    private val uiState: FontPickerUiState,
    private val onAction: (FontPickerAction) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val family = items[index]
        val selected = uiState.selectedSource == FontSource.SystemFont(family.familyName)
        InstalledFontRow(
            family = family,
            selected = selected,
            onChoose = {
                onAction(FontPickerAction.Choose(FontSource.SystemFont(family.familyName)))
            },
        )
    }
}
