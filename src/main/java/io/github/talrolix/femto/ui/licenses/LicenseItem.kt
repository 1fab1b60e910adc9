package io.github.talrolix.femto.ui.licenses

/**
 * One third-party library the app ships, with the licence it declares.
 *
 * @property name the library's declared name.
 * @property version the shipped version.
 * @property licenseName the declared licence's name.
 * @property licenseText the full licence text.
 */
data class LicenseItem(
    val name: String,
    val version: String,
    val licenseName: String,
    val licenseText: String,
)
