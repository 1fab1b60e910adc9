/*
 * Draws one Google Fonts row for a lazy list index. Its selected, downloading and failed flags are
 * read from the shared FontPickerUiState, and tapping the row sends a Choose action with the
 * family's GoogleFonts source.
 */
package io.github.talrolix.femto.ui.fontpicker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import io.github.talrolix.femto.data.fonts.FontSource
import io.github.talrolix.femto.data.fonts.GoogleFontFamily

internal class GoogleFontsItemContent(
    private val items: List<GoogleFontFamily>,
    private val uiState: FontPickerUiState,
    private val onAction: (FontPickerAction) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since the list read throws for any index out of range.
        val family = items[index]
        val selected = uiState.selectedSource == FontSource.GoogleFonts(family.family)
        // The two lookups are separate, so a family name found in both downloading and
        // downloadFailed gets both flags.
        val downloading = family.family in uiState.downloading
        val downloadFailed = family.family in uiState.downloadFailed
        FontRow(
            family = family,
            selected = selected,
            downloading = downloading,
            downloadFailed = downloadFailed,
            onChoose = {
                onAction(FontPickerAction.Choose(FontSource.GoogleFonts(family.family)))
            },
        )
    }
}
