/*
 * Stores the keep-screen-on flag under its Boolean key in mutable DataStore preferences.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setKeepScreenOn(value: Boolean) {
    this[DisplayPreferences.KEEP_SCREEN_ON_KEY] = value
}
