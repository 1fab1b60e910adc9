package io.github.talrolix.femto.data.fonts

/**
 * Prefix marking a font source taken from Google Fonts; the family name follows it.
 */
private const val GOOGLE_PREFIX = "google:"

/**
 * Prefix marking a font source installed on the device.
 */
private const val SYSTEM_PREFIX = "system:"
