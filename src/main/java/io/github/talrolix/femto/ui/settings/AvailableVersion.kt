package io.github.talrolix.femto.ui.settings

/** What the last check found: a release on offer, or nothing newer. */
sealed interface AvailableVersion {
    /** A newer release, [size] bytes to download. */
    data class Offered(val versionName: String, val size: Long) : AvailableVersion

    /** The installed build is the newest. */
    data object UpToDate : AvailableVersion
}
