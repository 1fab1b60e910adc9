package io.github.talrolix.femto.data.dock

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate stays top-level so the "dock_preferences" file has one DataStore per process; two
 * instances on one file would clash.
 */
private val Context.dockDataStore: DataStore<Preferences> by preferencesDataStore(name = "dock_preferences")

/**
 * The dock settings store. Orders are kept as comma-joined enum names, hidden items as name sets;
 * a name no entry has is dropped on reading, and entries missing from a stored order follow it in
 * declaration order.
 */
class DockPreferences(context: Context) : DockSettingsStore {
    private val store = context.dockDataStore

    // Stale names never break a read: stored "B,X" over entries A,B,C gives B,A,C, and an empty or
    // missing order gives A,B,C.
    override val navOrder: Flow<List<DockNavId>> =
        store.data.map { decodeOrder(it[NAV_ORDER_KEY], DockNavId.entries) }

    override val navHidden: Flow<Set<DockNavId>> =
        store.data.map { decodeSet(it[NAV_HIDDEN_KEY], DockNavId.entries) }

    override val statusOrder: Flow<List<DockStatusId>> =
        store.data.map { decodeOrder(it[STATUS_ORDER_KEY], DockStatusId.entries) }

    override val statusHidden: Flow<Set<DockStatusId>> =
        store.data.map { decodeSet(it[STATUS_HIDDEN_KEY], DockStatusId.entries) }

    /** Whether the dock shows its status cluster; visible unless turned off. */
    val statusClusterVisible: Flow<Boolean> = store.data.map { it[STATUS_CLUSTER_VISIBLE_KEY] ?: true }

    override suspend fun setNavOrder(value: List<DockNavId>) {
        // Stored as names, so a renamed entry loses its stored place and follows the stored
        // entries in declaration order.
        store.edit { it[NAV_ORDER_KEY] = value.joinToString(",") { id -> id.name } }
    }

    override suspend fun setStatusOrder(value: List<DockStatusId>) {
        store.edit { it[STATUS_ORDER_KEY] = value.joinToString(",") { id -> id.name } }
    }

    override suspend fun toggleNavHidden(id: DockNavId) {
        // Toggling the same id twice restores the set.
        store.edit { it.toggle(NAV_HIDDEN_KEY, id.name) }
    }

    override suspend fun toggleStatusHidden(id: DockStatusId) {
        store.edit { it.toggle(STATUS_HIDDEN_KEY, id.name) }
    }

    override suspend fun setStatusClusterVisible(visible: Boolean) {
        store.edit { it[STATUS_CLUSTER_VISIBLE_KEY] = visible }
    }

    override suspend fun moveNav(id: DockNavId, direction: Int) {
        store.edit { it.move(NAV_ORDER_KEY, NAV_HIDDEN_KEY, DockNavId.entries, id, direction) }
    }

    override suspend fun moveStatus(id: DockStatusId, direction: Int) {
        store.edit { it.move(STATUS_ORDER_KEY, STATUS_HIDDEN_KEY, DockStatusId.entries, id, direction) }
    }

    /** Declaration order, nothing hidden, the status cluster visible. */
    override suspend fun resetToDefaults() {
        // Clears the whole dock store, so a key added later is reset too.
        store.edit { it.clear() }
    }

    /** The keys of the stored dock settings. */
    private companion object {
        val NAV_ORDER_KEY = stringPreferencesKey("nav_order")
        val NAV_HIDDEN_KEY = stringSetPreferencesKey("nav_hidden")
        val STATUS_ORDER_KEY = stringPreferencesKey("status_order")
        val STATUS_HIDDEN_KEY = stringSetPreferencesKey("status_hidden")
        val STATUS_CLUSTER_VISIBLE_KEY = booleanPreferencesKey("status_cluster_visible")
    }
}

/** Decodes a comma-joined order; unknown names are dropped and missing entries appended. */
private fun <T : Enum<T>> decodeOrder(stored: String?, entries: List<T>): List<T> =
    (stored.orEmpty().split(",").mapNotNull { name -> entries.find { it.name == name } } + entries).distinct()

/** Decodes a set of names; unknown names are dropped. */
private fun <T : Enum<T>> decodeSet(stored: Set<String>?, entries: List<T>): Set<T> =
    entries.filter { it.name in stored.orEmpty() }.toSet()

/** Adds [name] to the set under [key], or removes it when present. */
private fun MutablePreferences.toggle(key: Preferences.Key<Set<String>>, name: String) {
    // A missing set counts as empty.
    val current = this[key].orEmpty()
    this[key] = if (name in current) current - name else current + name
}

/**
 * Moves [id] by the signed [direction] within the order under [key], kept within its bounds; the
 * items hidden under [hiddenKey] are stepped past, so the move always shows.
 */
private fun <T : Enum<T>> MutablePreferences.move(
    key: Preferences.Key<String>,
    hiddenKey: Preferences.Key<Set<String>>,
    entries: List<T>,
    id: T,
    direction: Int,
) {
    // The order is decoded first, so a move on a stale or empty stored order works on the full
    // entry list.
    val order = decodeOrder(this[key], entries).toMutableList()
    val hidden = decodeSet(this[hiddenKey], entries)
    // The moved item stays in this list even when hidden, so indexOf always finds it.
    val visible = order.filter { it == id || it !in hidden }
    // With order A,B,C and B hidden, moving A by +1 targets C; a step past either end is clamped
    // back to the item itself.
    val neighbour = visible[(visible.indexOf(id) + direction).coerceIn(0, visible.lastIndex)]
    // Nothing is written when the item already sits at the end it moves toward.
    if (neighbour == id) return
    order.remove(id)
    // Placed after the neighbour when moving forward and before it when moving back: A in A,B,C
    // moved +1 gives B,A,C; with B hidden it gives B,C,A.
    order.add(order.indexOf(neighbour) + if (direction > 0) 1 else 0, id)
    // The full order is written, so every entry has a stored place after the first move.
    this[key] = order.joinToString(",") { it.name }
}
