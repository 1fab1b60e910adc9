package io.github.talrolix.femto.data.display

/** Width of the dock. */
enum class DockWidth { COMPACT, EXTENDED }
