/*
 * Closed set of three stateless diagnostics actions, so a when over them needs no else branch.
 */
package io.github.talrolix.femto.ui.diagnostics

public sealed interface DiagnosticsAction {
  public data object Refresh : DiagnosticsAction

  public data object ToggleProblemsOnly : DiagnosticsAction

  public data object CopyReport : DiagnosticsAction
}
