package io.github.talrolix.femto.ui.licenses

/**
 * Immutable UI state for the open-source licenses screen.
 *
 * @property isLoading True while the license list is loading.
 * @property libraries The third-party libraries to list. Empty until loaded.
 * @property selected The library whose full license text is currently open in a dialog, or null
 * when no dialog is shown.
 */
data class LicensesUiState(
    val isLoading: Boolean = true,
    val libraries: List<LicenseItem> = emptyList(),
    val selected: LicenseItem? = null,
) {
    /**
     * Initial equals the default constructor: loading, no libraries and no open dialog, so the
     * first frame shows a loading state.
     */
    public companion object {
        /** Default state before any data is loaded. */
        public val Initial: LicensesUiState = LicensesUiState()
    }
}
