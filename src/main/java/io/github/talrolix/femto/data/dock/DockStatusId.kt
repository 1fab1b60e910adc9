/*
 * Five identifiers for dock status indicators, which DockSettingsStore orders and hides.
 */
package io.github.talrolix.femto.data.dock

enum class DockStatusId { CELLULAR, WIFI, BLUETOOTH, GPS, BATTERY }
