package io.github.talrolix.femto.data.diagnostics

/** Pairs a [SectionId] with the suspending producer that fills its payload. */
internal data class SectionCollector(
    val id: SectionId,
    val collect: suspend () -> SectionPayload,
)
