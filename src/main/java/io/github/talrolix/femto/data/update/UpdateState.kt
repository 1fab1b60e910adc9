package io.github.talrolix.femto.data.update

import java.io.File
import java.time.Instant

/** Lifecycle state of a single update attempt. */
sealed interface UpdateState {
    /** No update taken; check not in flight. [lastAttemptAt] = null when never checked. */
    data class Idle(val lastAttemptAt: Instant?) : UpdateState

    /** Updates are disabled. */
    data object Disabled : UpdateState

    data object Checking : UpdateState

    data object UpToDate : UpdateState

    data class Available(val manifest: UpdateManifest) : UpdateState

    /**
     * Progress of the download; fraction is not range-checked here, and nothing here ties it to
     * 0..1.
     */
    data class Downloading(val manifest: UpdateManifest, val fraction: Float) : UpdateState

    /**
     * Carries the downloaded file so installing needs no second download.
     */
    data class Ready(val manifest: UpdateManifest, val file: File) : UpdateState

    /** Install in flight, optionally tied to an installer session and a pending user confirmation. */
    data class Installing(
        val manifest: UpdateManifest,
        val sessionId: Int? = null,
        val confirmation: InstallConfirmation? = null,
    ) : UpdateState

    /**
     * Manifest is nullable because failure can occur before any manifest is known, such as during
     * the check.
     */
    data class Failed(val reason: UpdateFailure, val manifest: UpdateManifest?) : UpdateState
}
