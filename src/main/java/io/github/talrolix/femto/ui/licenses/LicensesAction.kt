package io.github.talrolix.femto.ui.licenses

/** User intents on the licenses screen. */
sealed interface LicensesAction {
    /** Show [item]'s licence text. */
    data class Open(val item: LicenseItem) : LicensesAction

    /** Close the open licence text. */
    data object Close : LicensesAction
}
