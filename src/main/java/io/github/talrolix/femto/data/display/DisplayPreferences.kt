package io.github.talrolix.femto.data.display

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Tag for log output from this file's display-preference code.
 */
private const val TAG = "DisplayPreferences"

/** DataStore holding the display settings; drops retired Mapbox keys on migration. */
internal val Context.displayDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "display_preferences",
    produceMigrations = { listOf(RetiredMapboxKeysMigration) },
)
