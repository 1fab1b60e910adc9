package io.github.talrolix.femto.ui.settings

/**
 * The in-progress update step, for the single unfold section. [updatesUiState] maps each [UpdateState] to its step
 * here; it is `null` for the states that carry no action (disabled, idle, checking, up to date, and a failure with
 * nothing to retry).
 */
sealed interface UpdateStep {
    /** A newer build is published; ready to read the notes and begin downloading it. */
    data class Download(
        val versionName: String,
        val sizeBytes: Long,
        val grantDeclined: Boolean,
        val downloadOnly: Boolean,
    ) : UpdateStep

    /** A release is being downloaded. */
    data class Downloading(
        val versionName: String,
        val fraction: Float,
    ) : UpdateStep

    /** A downloaded release is ready to apply. */
    data class Install(
        val versionName: String,
        val blockedWhileMoving: Boolean,
        val grantDeclined: Boolean,
    ) : UpdateStep

    /** The install is waiting on a confirmation, so the install dialog is shown. */
    data class ShowInstallDialog(
        val blockedWhileMoving: Boolean,
        val grantDeclined: Boolean,
    ) : UpdateStep

    /** The system installer has been opened. */
    data class Installing(
        val versionName: String,
    ) : UpdateStep

    /** The last attempt failed for a known release, which can be retried. */
    data class Retry(
        val versionName: String,
        val sizeBytes: Long,
    ) : UpdateStep
}
