package io.github.talrolix.femto.data.diagnostics

/** Structured per-section diagnostic payload. */
internal sealed interface SectionPayload {
    /** Generic key/value facts. */
    data class Facts(val facts: List<DiagnosticFact>) : SectionPayload

    /** Permission status table with additional follow-up facts. */
    data class PermissionTable(
        val rows: List<PermissionRow>,
        val extras: List<DiagnosticFact>,
    ) : SectionPayload

    /** Recent log tail, one line per entry. */
    data class LogTail(val lines: List<String>) : SectionPayload

    /** Section is present but the underlying facility could not be read. */
    data object Unavailable : SectionPayload
}
