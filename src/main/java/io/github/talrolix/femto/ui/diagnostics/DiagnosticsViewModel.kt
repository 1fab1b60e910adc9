/*
 * Holds the diagnostics report state and fills it by running every section collector concurrently.
 * collect() clears the sections, then starts one child coroutine per collector under a single job.
 * Each child writes its payload into the section with the matching id as soon as it finishes, so
 * sections fill in any order. Refresh repeats the cycle after cancelling the previous job.
 * CopyReport turns the sections into text with reportLines and sends it through a Clipboard
 * adapter over the system ClipboardManager, which the factory builds from the Application.
 */
package io.github.talrolix.femto.ui.diagnostics

import android.content.ClipboardManager
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.github.talrolix.femto.data.diagnostics.DiagnosticSection
import io.github.talrolix.femto.data.diagnostics.FactValue
import io.github.talrolix.femto.data.diagnostics.SectionCollector
import io.github.talrolix.femto.data.diagnostics.SectionPayload
import io.github.talrolix.femto.data.diagnostics.sectionCollectors
import io.github.talrolix.femto.ui.diagnostics.components.copyLogsToClipboard
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Collects every diagnostics section in parallel, filling [uiState] section by section, and
 * copies the report to the [clipboard].
 */
internal class DiagnosticsViewModel(
    private val collectors: List<SectionCollector>,
    private val clipboard: Clipboard,
) : ViewModel() {
    /**
     * Sections only ever hold what Initial.sections provides, with payloads swapped in by id. A
     * collector whose id is missing from that list has its result discarded.
     */
    private val state = MutableStateFlow(DiagnosticsUiState.Initial)

    /** The sections as far as collected, the filter and the copy confirmation. */
    val uiState: StateFlow<DiagnosticsUiState> = state.asStateFlow()

    /**
     * Kept so a refresh can cancel the round still in flight before starting a new one.
     */
    private var collecting: Job? = null

    /**
     * Collection starts as soon as the view model is created, before the screen sends any action.
     */
    init {
        collect()
    }

    /** Handles a [DiagnosticsAction]. */
    fun onAction(action: DiagnosticsAction) {
        when (action) {
            DiagnosticsAction.Refresh -> collect()
            DiagnosticsAction.ToggleProblemsOnly -> state.update { it.copy(problemsOnly = !it.problemsOnly) }
            // Copies the sections exactly as they are at this moment, so unfinished sections
            // appear as "(collecting)". The confirmation is set only after the copy returns, and
            // it stays set until the next refresh.
            DiagnosticsAction.CopyReport -> viewModelScope.launch {
                copyLogsToClipboard(clipboard, reportLines(state.value.sections))
                state.update { it.copy(copyConfirmed = true) }
            }
        }
    }

    /** Empties every section and collects them all again. */
    private fun collect() {
        collecting?.cancel()
        // Also clears the copy confirmation, so the button reverts after a refresh.
        state.update { it.copy(sections = DiagnosticsUiState.Initial.sections, copyConfirmed = false) }
        collecting = viewModelScope.launch {
            // Each collector gets its own child coroutine, so a slow one does not hold back the
            // others, and all children are cancelled together with collecting.
            collectors.forEach { collector ->
                launch {
                    val payload = collector.collect()
                    // update retries on conflict, so two children finishing at the same moment do
                    // not overwrite each other's section.
                    state.update { current ->
                        current.copy(
                            sections = current.sections.map {
                                if (it.id == collector.id) DiagnosticSection(collector.id, payload) else it
                            },
                        )
                    }
                }
            }
        }
    }
}

/** The report as plain text lines: each section's name, then its facts. */
internal fun reportLines(sections: List<DiagnosticSection>): List<String> = sections.flatMap { section ->
    listOf("# ${section.id}") +
        when (val payload = section.payload) {
            // For example, a Status fact "Battery" with value "low" and health WARNING prints as
            // "Battery: low [WARNING]". Permission rows print their full name and only granted or
            // denied, without a health.
            null -> listOf("(collecting)")
            SectionPayload.Unavailable -> listOf("(unavailable)")
            is SectionPayload.Facts -> payload.facts.map { "${it.label}: ${it.value.text}" }
            is SectionPayload.PermissionTable ->
                payload.rows.map { "${it.name}: ${if (it.granted) "granted" else "denied"}" } +
                    payload.extras.map { "${it.label}: ${it.value.text}" }
            is SectionPayload.LogTail -> payload.lines
        }
}

/** The words of a fact value, with the health of a status. */
internal val FactValue.text: String
    get() = when (this) {
        is FactValue.Text -> value
        is FactValue.Status -> "$value [$health]"
    }

/** A [Clipboard] over the system [manager], for copying outside a composition. */
private class SystemClipboard(private val manager: ClipboardManager) : Clipboard {
    /**
     * Exposes the wrapped manager directly, so the native clipboard and this adapter share the
     * same contents.
     */
    override val nativeClipboard: ClipboardManager get() = manager

    /**
     * Null when the system clipboard holds no primary clip.
     */
    override suspend fun getClipEntry(): ClipEntry? = manager.primaryClip?.let(::ClipEntry)

    override suspend fun setClipEntry(clipEntry: ClipEntry?) {
        // A null entry clears the clipboard instead of setting an empty clip.
        if (clipEntry == null) manager.clearPrimaryClip() else manager.setPrimaryClip(clipEntry.clipData)
    }
}

/**
 * Needs APPLICATION_KEY in the creation extras and a ClipboardManager system service. checkNotNull
 * throws if either is missing.
 */
internal val diagnosticsViewModelFactory: ViewModelProvider.Factory = viewModelFactory {
    initializer {
        val application = checkNotNull(this[APPLICATION_KEY])
        DiagnosticsViewModel(
            collectors = sectionCollectors(application),
            clipboard = SystemClipboard(checkNotNull(application.getSystemService(ClipboardManager::class.java))),
        )
    }
}
