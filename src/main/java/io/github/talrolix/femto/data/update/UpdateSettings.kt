package io.github.talrolix.femto.data.update

/**
 * The updater's settings; each default is the value before anything is set.
 */
data class UpdateSettings(
    /** Whether the updater checks the feed on its own. */
    val autoCheck: Boolean = true,
    /** When the last check started, epoch milliseconds; null when never checked. */
    val lastCheckAttemptAt: Long? = null,
    /** The versionCode the user was last prompted about, or null. */
    val lastPromptedVersionCode: Int? = null,
)
