package io.github.talrolix.femto.ui.drawer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.github.talrolix.femto.data.apps.AppsRepository
import io.github.talrolix.femto.data.apps.DrawerIconSize
import io.github.talrolix.femto.data.apps.DrawerLayout
import io.github.talrolix.femto.data.common.whileUiSubscribed
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The drawer's state over [AppsRepository]: the loaded apps with the recent ones resolved, and the
 * stored choices. Launches and system intents are the holder's; this records launches and writes
 * the choices.
 */
internal class AppDrawerViewModel(
    private val repository: AppsRepository,
) : ViewModel() {
    /**
     * Starts as Loading, and only refresh() replaces it. Nothing is loaded until the first call,
     * which the drawer makes on resume.
     */
    private val loaded = MutableStateFlow<AppDrawerUiState>(AppDrawerUiState.Loading)

    /** The apps (recent ones in launch order), or loading, or the load error. */
    val uiState: StateFlow<AppDrawerUiState> =
        combine(loaded, repository.recent) { state, recent ->
            if (state is AppDrawerUiState.Content) {
                // Recomputed whenever either the loaded list or the recent keys change. Both a
                // reload and a new launch update the row, matched by flattened component name.
                state.copy(recentApps = resolveByOrder(state.apps, recent) { it.componentName.flattenToString() })
            } else {
                // Loading and Error pass through unchanged; the recent keys are ignored until apps
                // are loaded.
                state
            }
        }.stateIn(viewModelScope, whileUiSubscribed, AppDrawerUiState.Loading)

    /** The stored choices, as [AppsRepository] holds them. */
    val layout: StateFlow<DrawerLayout> = repository.layout.stateIn(viewModelScope, whileUiSubscribed, DrawerLayout.GRID)
    /**
     * Like layout, each of these shows its default until the repository's first value arrives:
     * MEDIUM, no pins, nothing hidden, hidden apps not shown.
     */
    val iconSize: StateFlow<DrawerIconSize> =
        repository.iconSize.stateIn(viewModelScope, whileUiSubscribed, DrawerIconSize.MEDIUM)
    val pinned: StateFlow<List<String>> = repository.pinned.stateIn(viewModelScope, whileUiSubscribed, emptyList())
    val hidden: StateFlow<Set<String>> = repository.hidden.stateIn(viewModelScope, whileUiSubscribed, emptySet())
    val showHidden: StateFlow<Boolean> = repository.showHidden.stateIn(viewModelScope, whileUiSubscribed, false)

    /** Reloads the apps; the current list stays shown until the new one is in. */
    fun refresh() {
        // Overlapping refreshes each write loaded when they finish, so the last to complete wins.
        viewModelScope.launch {
            loaded.value =
                try {
                    // loaded keeps its previous value until loadApps returns.
                    AppDrawerUiState.Content(repository.loadApps())
                } catch (e: RuntimeException) {
                    // CancellationException is a RuntimeException, so it would land here. It is
                    // rethrown so that a cancelled load never shows as Error.
                    if (e is CancellationException) throw e
                    AppDrawerUiState.Error
                }
        }
    }

    /** Records a launch for the recent row. */
    fun recordLaunch(component: String) = write { repository.recordLaunch(component) }

    fun setLayout(value: DrawerLayout) = write { repository.setLayout(value) }

    fun setIconSize(value: DrawerIconSize) = write { repository.setIconSize(value) }

    fun setShowHidden(value: Boolean) = write { repository.setShowHidden(value) }

    fun togglePin(component: String) = write { repository.togglePin(component) }

    fun toggleHidden(component: String) = write { repository.toggleHidden(component) }

    fun setPinnedOrder(order: List<String>) = write { repository.setPinnedOrder(order) }

    /**
     * Writes are fire-and-forget. The new value reaches the UI only through the repository's
     * flows, never from this call.
     */
    private fun write(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    companion object {
        /** Builds the view model over an [AppsRepository] of the application. */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            // checkNotNull throws IllegalStateException if the creation extras carry no
            // application.
            initializer { AppDrawerViewModel(AppsRepository(checkNotNull(this[APPLICATION_KEY]))) }
        }
    }
}
