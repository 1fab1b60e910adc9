package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.data.update.UpdateFailure
import java.time.Instant

/** The updater's standing, as the Updates section words it. */
sealed interface UpdateStatus {
    /** No check has been attempted yet. */
    data object NeverChecked : UpdateStatus

    /** Updates are off in this build. */
    data object Disabled : UpdateStatus

    /** A check is in flight. */
    data object Checking : UpdateStatus

    /** Last checked [at] (null when the attempt time is not known). */
    data class Checked(val at: Instant?) : UpdateStatus

    /** The last step failed for [reason]. */
    data class Failed(val reason: UpdateFailure) : UpdateStatus
}
