package io.github.talrolix.femto.ui.settings

/**
 * Everything the Updates screen shows, in one render-ready snapshot. Reducing the machine states and preferences to
 * this is the residual pure logic (`updateOffered` spells out a policy predicate rather than leaving it to be implied
 * by nullability). The offered version carries only name + size.
 *
 * All text is resolved at render time by the screen (never baked into a value object); this snapshot carries only
 * structured facts.
 */
data class UpdatesUiState(
    /** The updater's standing: last-checked time or the reason it could not check. */
    val status: UpdateStatus,
    /** Whether "Check for updates" may fire now (true only while the updater is resting). */
    val canCheck: Boolean,
    /** The offered version, or up to date; null while there is nothing to report. */
    val availableVersion: AvailableVersion?,
    /** The in-progress step for the open section; null when there is no action to take. */
    val step: UpdateStep?,
    /** Whether the background self-updater runs. */
    val autoCheck: Boolean,
    /** The version the user just updated to since their last launch, or null. */
    val updatedTo: String?,
    /** Whether the updater is currently offering a release. */
    val updateOffered: Boolean,
) {
    public companion object {
        /**
         * Initial is the snapshot shown before the first updater state arrives. canCheck stays
         * false and step and availableVersion stay null, so no action is offered until a real
         * state is reduced. autoCheck starts true, so the toggle reads as on until the settings
         * are known.
         */
        val Initial: UpdatesUiState =
            UpdatesUiState(
                status = UpdateStatus.NeverChecked,
                canCheck = false,
                availableVersion = null,
                step = null,
                autoCheck = true,
                updatedTo = null,
                updateOffered = false,
            )
    }
}
