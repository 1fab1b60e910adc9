package io.github.talrolix.femto.data.fonts

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate stays top-level so the "font_preferences" file has one DataStore per process.
 */
private val Context.fontDataStore: DataStore<Preferences> by preferencesDataStore(name = "font_preferences")

private val LATIN_KEY = stringPreferencesKey("latin_font")
private val CJK_KEY = stringPreferencesKey("cjk_font")

/**
 * Exhaustive over FontSlot; a new slot needs its own key here.
 */
private fun keyOf(slot: FontSlot): Preferences.Key<String> = when (slot) {
    FontSlot.LATIN -> LATIN_KEY
    FontSlot.CJK -> CJK_KEY
}

/** The font store: the chosen [FontSource] per slot, in [FontSource.encode]'s form. */
class FontPreferences(context: Context) {
    /**
     * The store is reached through the application context, so this object never holds an
     * activity.
     */
    private val store = context.applicationContext.fontDataStore

    /** The current choice for both slots. */
    val selection: Flow<FontSelection> = store.data.map { preferences ->
        FontSelection(
            latin = preferences[LATIN_KEY]?.let(FontSource::decode),
            cjk = preferences[CJK_KEY]?.let(FontSource::decode),
        )
    }

    /** Stores [source] for [slot]; null returns the slot to the default font. */
    suspend fun setSource(slot: FontSlot, source: FontSource?) {
        // A null source removes the key instead of storing an empty value, so reading gives null
        // and the default font.
        store.edit { preferences ->
            if (source == null) preferences.remove(keyOf(slot)) else preferences[keyOf(slot)] = source.encode()
        }
    }

    /** Returns both slots to the default font. */
    suspend fun resetToDefaults() {
        // Clears every key of this store, which covers both slots.
        store.edit { it.clear() }
    }
}
