package io.github.talrolix.femto.ui.licenses

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.github.talrolix.femto.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Builds a [LicensesViewModel] reading `res/raw/aboutlibraries.json` of the application. */
val licensesViewModelFactory: ViewModelProvider.Factory = viewModelFactory {
    initializer {
        val resources = checkNotNull(this[APPLICATION_KEY]).resources
        // The reader is closed by use even when reading fails; the file is read only when the view
        // model calls the lambda.
        LicensesViewModel { resources.openRawResource(R.raw.aboutlibraries).bufferedReader().use { it.readText() } }
    }
}

/**
 * Loads the library list from the JSON [readJson] returns. A file that cannot be read or parsed
 * leaves the list empty, which the screen shows as unavailable.
 */
class LicensesViewModel(
    private val readJson: () -> String,
) : ViewModel() {
    private val state = MutableStateFlow(LicensesUiState.Initial)

    /** The screen state. */
    val uiState: StateFlow<LicensesUiState> = state.asStateFlow()

    init {
        // Loads once, in init; nothing reloads the list later.
        viewModelScope.launch {
            val libraries =
                try {
                    // Reading and parsing run on the IO dispatcher, off the main thread.
                    withContext(Dispatchers.IO) { parseLibraries(readJson()) }
                } catch (e: Exception) {
                    // Cancellation is rethrown, so clearing the view model stops the load instead
                    // of publishing an empty list.
                    if (e is CancellationException) throw e
                    // Any read or parse error gives an empty list, and the screen stops loading
                    // either way.
                    emptyList()
                }
            state.update { it.copy(isLoading = false, libraries = libraries) }
        }
    }

    /** Opens or closes one library's licence text. */
    fun onAction(action: LicensesAction) {
        when (action) {
            is LicensesAction.Open -> state.update { it.copy(selected = action.item) }
            LicensesAction.Close -> state.update { it.copy(selected = null) }
        }
    }
}

/** The file's shape: the libraries, each naming its licence by a key into [licenses]. */
@Serializable
private class LibrariesFile(
    val libraries: List<LibraryEntry>,
    val licenses: Map<String, LicenseEntry>,
)

/**
 * Fields must match the file's keys by name.
 */
@Serializable
private class LibraryEntry(val name: String, val version: String, val license: String)

@Serializable
private class LicenseEntry(val name: String, val text: String)

/** The libraries of [json] in file order, each with its licence resolved. */
private fun parseLibraries(json: String): List<LicenseItem> {
    /**
     * The default Json rejects unknown keys, so any field beyond those declared makes the whole
     * parse fail.
     */
    val file = Json.decodeFromString<LibrariesFile>(json)
    return file.libraries.map { library ->
        val license = file.licenses.getValue(library.license)
        LicenseItem(library.name, library.version, license.name, license.text)
    }
}
