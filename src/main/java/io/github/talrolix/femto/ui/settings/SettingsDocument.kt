package io.github.talrolix.femto.ui.settings

import io.github.talrolix.femto.BuildConfig

/** Releases page of the project, the base of the update feed. */
private val RELEASES_URL = BuildConfig.UPDATE_FEED_BASE_URL

/** Project page the documents live under. */
private val PROJECT_URL = RELEASES_URL.substringBeforeLast("/releases")

/** The static documents the settings screen opens, each at its [url]. */
enum class SettingsDocument(val url: String) {
    // substringBeforeLast keeps everything before the last "/releases". Without "/releases", it
    // keeps the whole URL.
    PRIVACY_POLICY("$PROJECT_URL/blob/main/PRIVACY.md"),
    TERMS("$PROJECT_URL/blob/main/TERMS.md"),
    RELEASE_PAGE(RELEASES_URL),
}
