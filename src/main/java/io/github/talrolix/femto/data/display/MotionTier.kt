package io.github.talrolix.femto.data.display

/** Glass-chrome motion tier. */
enum class MotionTier { STANDARD, REDUCED, OFF }
