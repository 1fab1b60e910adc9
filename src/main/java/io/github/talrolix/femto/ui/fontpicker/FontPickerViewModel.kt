/*
 * Keeps the state of one font slot's picker. The search text, the repository's catalogue, the
 * installed families, the slot's saved choice, and the sets of Google Fonts families being
 * downloaded or failed all feed one combined StateFlow. Each change in any of them rebuilds the
 * state, and both lists are filtered by the trimmed query without regard to case. A choice runs in
 * viewModelScope through repository.select. The download sets are marked around that call, so the
 * rows can show a spinner and then either the check or the failure notice.
 */
package io.github.talrolix.femto.ui.fontpicker

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.github.talrolix.femto.data.common.whileUiSubscribed
import io.github.talrolix.femto.data.fonts.CatalogState
import io.github.talrolix.femto.data.fonts.FontRepository
import io.github.talrolix.femto.data.fonts.FontSlot
import io.github.talrolix.femto.data.fonts.FontSource
import io.github.talrolix.femto.data.fonts.SystemFontFamily
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The font picker of one [slot]: search, catalogue, installed families and the choice. */
class FontPickerViewModel(
    application: Application,
    private val slot: FontSlot,
    private val repository: FontRepository = FontRepository.get(application),
) : AndroidViewModel(application) {
    private val query = MutableStateFlow("")
    private val installed = MutableStateFlow(emptyList<SystemFontFamily>())
    /**
     * Family names whose choice is still inside repository.select. downloadFailed holds the
     * families whose last select returned false.
     */
    private val downloading = MutableStateFlow(emptySet<String>())
    private val downloadFailed = MutableStateFlow(emptySet<String>())

    /** The picker's state. */
    val uiState: StateFlow<FontPickerUiState> =
        combine(
            combine(query, repository.catalog, installed, ::Triple),
            repository.preferences.selection.map { it[slot] },
            downloading,
            downloadFailed,
        ) { (query, catalog, installed), selected, downloading, failed ->
            val text = query.trim()
            // The state keeps the query as typed, so the search field shows what was entered; only
            // the filtering uses the trimmed text, so " Roboto " still matches "Roboto". Catalogue
            // families must also fit the slot, and the list stays empty until the catalogue is
            // Loaded.
            FontPickerUiState(
                slot = slot,
                query = query,
                catalog = catalog,
                families = (catalog as? CatalogState.Loaded)?.families.orEmpty()
                    .filter { it.fits(slot) && it.family.contains(text, ignoreCase = true) },
                installed = installed.filter { it.familyName.contains(text, ignoreCase = true) },
                selectedSource = selected,
                downloading = downloading,
                downloadFailed = failed,
            )
        }.stateIn(viewModelScope, whileUiSubscribed, FontPickerUiState(slot))

    init {
        // Installed families are read once, here; until the call returns, the installed list is
        // empty.
        viewModelScope.launch { installed.value = repository.installedFamilies(slot) }
    }

    /** Loads the catalogue unless it is loading or loaded; the picker calls it each time it opens. */
    fun loadCatalog() = repository.loadCatalog()

    /** Handles a search or a choice; a Google Fonts choice downloads the family first. */
    fun onAction(action: FontPickerAction) {
        when (action) {
            is FontPickerAction.Search -> query.value = action.query
            is FontPickerAction.Choose -> viewModelScope.launch { choose(action.source) }
        }
    }

    private suspend fun choose(source: FontSource) {
        val family = (source as? FontSource.GoogleFonts)?.family
        // The failure mark is cleared before the download starts, so a retry hides the old notice;
        // it comes back only if select returns false. A source that is not from Google Fonts
        // touches neither set.
        if (family != null) {
            downloading.update { it + family }
            downloadFailed.update { it - family }
        }
        val chosen = repository.select(slot, source)
        if (family != null) {
            downloading.update { it - family }
            if (!chosen) downloadFailed.update { it + family }
        }
    }
}
