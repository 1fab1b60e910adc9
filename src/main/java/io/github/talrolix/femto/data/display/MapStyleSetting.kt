package io.github.talrolix.femto.data.display

/** Map base-map style. */
enum class MapStyleSetting { AUTO, LIGHT, DARK }
