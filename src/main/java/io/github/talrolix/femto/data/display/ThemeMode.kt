/*
 * Three theme mode choices: SYSTEM, or a fixed LIGHT or DARK.
 */
package io.github.talrolix.femto.data.display

enum class ThemeMode { SYSTEM, LIGHT, DARK }
