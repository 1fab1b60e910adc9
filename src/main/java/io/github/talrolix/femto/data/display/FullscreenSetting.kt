package io.github.talrolix.femto.data.display

/** Immersive fullscreen setting. */
enum class FullscreenSetting { OFF, ON }
