package io.github.talrolix.femto.ui.home.components

/** Which home cards the panel settings show. */
data class PanelVisibility(
    val calendar: Boolean = true,
    val weather: Boolean = true,
    val music: Boolean = true,
)
