package io.github.talrolix.femto.data.diagnostics

/**
 * The rendered value of an environment fact.
 *
 * It is either a plain [Text] line or a [Status] word that carries a [FactHealth].
 */
internal sealed interface FactValue {
    /** A plain, non–health-coded value. */
    data class Text(val value: String) : FactValue

    /** A health word ([value]) and its [health]. */
    data class Status(val value: String, val health: FactHealth) : FactValue
}
