package io.github.talrolix.femto.data.display

import androidx.datastore.core.DataMigration
import androidx.datastore.preferences.core.Preferences

/** Name prefix of the keys the retired Mapbox backend stored. */
private const val MAPBOX_KEY_PREFIX = "mapbox"

/** Removes the stored keys of the retired Mapbox map backend. */
internal object RetiredMapboxKeysMigration : DataMigration<Preferences> {
    /**
     * Runs only while some key name starts with "mapbox"; any other key with that prefix is
     * removed as well.
     */
    override suspend fun shouldMigrate(currentData: Preferences): Boolean =
        currentData.asMap().keys.any { it.name.startsWith(MAPBOX_KEY_PREFIX) }

    override suspend fun migrate(currentData: Preferences): Preferences =
        currentData.toMutablePreferences().apply {
            // Keys are listed from currentData and removed from the copy, so nothing is changed
            // while it is iterated.
            currentData.asMap().keys.filter { it.name.startsWith(MAPBOX_KEY_PREFIX) }.forEach(::minusAssign)
        }

    override suspend fun cleanUp() = Unit
}
