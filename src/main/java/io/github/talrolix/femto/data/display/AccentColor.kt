/*
 * Nine accent values: DYNAMIC, followed by eight named colours.
 */
package io.github.talrolix.femto.data.display

enum class AccentColor { DYNAMIC, BLUE, TEAL, GREEN, AMBER, ORANGE, RED, VIOLET, PINK }
