/*
 * Stores the marker position Int as given, with no range check.
 */
package io.github.talrolix.femto.data.display

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setMapMarkerPos(value: Int) {
    this[DisplayPreferences.MAP_MARKER_POS_KEY] = value
}
