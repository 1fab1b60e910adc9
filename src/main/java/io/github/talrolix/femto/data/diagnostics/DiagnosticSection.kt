package io.github.talrolix.femto.data.diagnostics

/** One section of the report: its [id] and its [payload], null while still collecting. */
internal data class DiagnosticSection(
    val id: SectionId,
    val payload: SectionPayload?,
)

/** One labelled fact of a section. */
internal data class DiagnosticFact(
    val label: String,
    val value: FactValue,
)

/**
 * Any value becomes text through toString, so a null value shows as the text "null".
 */
internal fun fact(label: String, value: Any?): DiagnosticFact = DiagnosticFact(label, FactValue.Text(value.toString()))

/**
 * A fact with a health level, for values that can be judged OK, WARNING or ERROR.
 */
internal fun status(label: String, value: String, health: FactHealth): DiagnosticFact =
    DiagnosticFact(label, FactValue.Status(value, health))

/** A yes/no fact that is OK when [good] holds and [otherwise] when not. */
internal fun yesNo(label: String, good: Boolean, otherwise: FactHealth = FactHealth.WARNING): DiagnosticFact =
    status(label, if (good) "yes" else "no", if (good) FactHealth.OK else otherwise)
