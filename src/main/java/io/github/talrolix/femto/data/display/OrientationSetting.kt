package io.github.talrolix.femto.data.display

/** Preferred screen orientation. */
enum class OrientationSetting { AUTO, LANDSCAPE, PORTRAIT }
