/*
 * States of fetching the font family catalog, where only Loaded carries the list of families.
 */
package io.github.talrolix.femto.data.fonts

sealed interface CatalogState {
    data object Idle : CatalogState

    data object Loading : CatalogState

    data class Loaded(val families: List<GoogleFontFamily>) : CatalogState

    data object Error : CatalogState
}
