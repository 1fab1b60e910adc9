package io.github.talrolix.femto.data.calendar

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level so each process has one DataStore for this file; two on the same file
 * would conflict.
 */
private val Context.calendarDataStore: DataStore<Preferences> by preferencesDataStore(name = "calendar_preferences")

private val HIDDEN_CALENDAR_IDS_KEY = stringSetPreferencesKey("hidden_calendar_ids")

/** The calendars the user hid from the calendar card. */
class CalendarPreferences(
    context: Context,
) {
    private val store = context.applicationContext.calendarDataStore

    /** Ids of the hidden calendars; empty when none is hidden. */
    val hiddenCalendarIds: Flow<Set<Long>> =
        store.data.map { preferences ->
            preferences[HIDDEN_CALENDAR_IDS_KEY].orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
        }

    /** Hides the calendar [id] from the card, or shows it again. */
    suspend fun setCalendarHidden(
        id: Long,
        hidden: Boolean,
    ) {
        store.edit { preferences ->
            val current = preferences[HIDDEN_CALENDAR_IDS_KEY].orEmpty()
            // Stored as strings because Preferences has no set of longs; entries that do not parse
            // are dropped on read.
            preferences[HIDDEN_CALENDAR_IDS_KEY] = if (hidden) current + id.toString() else current - id.toString()
        }
    }

    /** Shows every calendar again. */
    suspend fun resetToDefaults() {
        // Clears every key in this store, which holds only the hidden ids.
        store.edit { it.clear() }
    }
}
