/*
 * Holds the diagnostics screen state: its sections plus the problems-only filter and
 * copy-confirmation flags.
 */
package io.github.talrolix.femto.ui.diagnostics

import io.github.talrolix.femto.data.diagnostics.DiagnosticSection
import io.github.talrolix.femto.data.diagnostics.SectionId

internal data class DiagnosticsUiState(
    val sections: List<DiagnosticSection>,
    val problemsOnly: Boolean = false,
    val copyConfirmed: Boolean = false,
) {
    companion object {
        /**
         * One section per SectionId entry, in declaration order, each built with null.
         */
        val Initial =
            DiagnosticsUiState(
                sections = SectionId.entries.map { id -> DiagnosticSection(id, null) },
            )
    }
}
