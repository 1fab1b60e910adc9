package io.github.talrolix.femto.ui.home.components

/** Map color values (land, water, roads, buildings, labels) kept as strings. */
data class AccentMapColors(
    val background: String,
    val water: String,
    val land: String,
    val roadMajor: String,
    val roadMinor: String,
    val roadCasing: String,
    val building: String,
    val label: String,
)
