package io.github.talrolix.femto.data.update

/** Why an update step failed; each kind has its settings_updates_failed_* text. */
enum class UpdateFailure {
    /** The feed or the APK could not be reached or read. */
    NETWORK,

    /** The feed refused the request for too many requests (HTTP 403/429). */
    RATE_LIMITED,

    /** The download did not match the manifest's size or SHA-256, or the installer found it invalid. */
    VERIFY,

    /** The file could not be written, or the device lacks room to install. */
    STORAGE,

    /** The installer refused the session (install not allowed for this app). */
    INSTALL_BLOCKED,

    /** The installed app conflicts with the update (e.g. another signature). */
    INSTALL_CONFLICT,

    /** Anything else. */
    OTHER,
}
