/*
 * Seven identifiers for dock navigation entries, which DockSettingsStore orders and hides.
 */
package io.github.talrolix.femto.data.dock

enum class DockNavId { PHONE, APPS, MUSIC, NAVIGATION, BROWSER, ASSISTANT, SETTINGS }
