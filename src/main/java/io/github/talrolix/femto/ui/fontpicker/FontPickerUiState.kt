package io.github.talrolix.femto.ui.fontpicker

import io.github.talrolix.femto.data.fonts.CatalogState
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.data.fonts.FontSource
import io.github.talrolix.femto.data.fonts.GoogleFontFamily
import io.github.talrolix.femto.data.fonts.SystemFontFamily

/** What the font picker shows for one [slot]. */
data class FontPickerUiState(
    val slot: FontSlot,
    /** The search text; the lists below hold only families whose name contains it. */
    val query: String = "",
    /** Loading state of the whole catalogue. */
    val catalog: CatalogState = CatalogState.Idle,
    /** Catalogue families fit for the slot and matching [query], most popular first. */
    val families: List<GoogleFontFamily> = emptyList(),
    /** Installed families fit for the slot and matching [query]. */
    val installed: List<SystemFontFamily> = emptyList(),
    /** The slot's current choice; null for the default font. */
    val selectedSource: FontSource? = null,
    /** Google Fonts families being downloaded. */
    val downloading: Set<String> = emptySet(),
    /** Google Fonts families whose last download failed. */
    val downloadFailed: Set<String> = emptySet(),
)
