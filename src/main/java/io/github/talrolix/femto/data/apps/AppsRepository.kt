package io.github.talrolix.femto.data.apps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.graphics.drawable.toBitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** DataStore holding the drawer's stored choices and its recent launches. */
internal val Context.appDrawerDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_drawer")

/**
 * The launchable apps from the PackageManager, the recently launched ones, and the drawer's
 * stored choices (layout, icon size, pin order, hidden apps, show hidden).
 *
 * Apps are keyed by `ComponentName.flattenToString()` in every stored list and set.
 */
class AppsRepository(context: Context) {
    // The application context, so the repository never holds on to an activity.
    private val appContext = context.applicationContext
    private val packageManager = appContext.packageManager
    private val store = appContext.appDrawerDataStore

    /** The stored layout; GRID until one is chosen. */
    val layout: Flow<DrawerLayout> =
        store.data.map { prefs -> DrawerLayout.entries.firstOrNull { it.name == prefs[LAYOUT_KEY] } ?: DrawerLayout.GRID }

    /** The stored icon size; MEDIUM until one is chosen. */
    val iconSize: Flow<DrawerIconSize> =
        store.data.map { prefs -> DrawerIconSize.entries.firstOrNull { it.name == prefs[ICON_SIZE_KEY] } ?: DrawerIconSize.MEDIUM }

    /** The pinned apps in pin order. */
    val pinned: Flow<List<String>> = store.data.map { it[PINNED_KEY].toKeyList() }

    /** The hidden apps. */
    val hidden: Flow<Set<String>> = store.data.map { it[HIDDEN_KEY].orEmpty() }

    /** Whether hidden apps are shown as well. */
    val showHidden: Flow<Boolean> = store.data.map { it[SHOW_HIDDEN_KEY] ?: false }

    /** The recently launched apps, most recent first. */
    val recent: Flow<List<String>> = store.data.map { it[RECENT_KEY].toKeyList() }

    /** Every activity the launcher intent resolves to, sorted by label (case-insensitive). */
    suspend fun loadApps(): List<AppEntry> =
        withContext(Dispatchers.IO) {
            // Converts dp to pixels: 88 dp at density 2.75 gives 242 px.
            val iconPx = (ICON_SIZE_DP * appContext.resources.displayMetrics.density).roundToInt()
            // Loading every label and icon is slow, which is why this runs on the IO dispatcher.
            packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                .map { info ->
                    AppEntry(
                        componentName = ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                        label = info.loadLabel(packageManager).toString(),
                        icon = info.loadIcon(packageManager).toBitmap(iconPx, iconPx),
                    )
                }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
        }

    /** The launcher activity of [packageName], or null when the package has none. */
    fun launcherComponentFor(packageName: String): ComponentName? =
        packageManager.getLaunchIntentForPackage(packageName)?.component

    /** Puts [component] first in the recent list, keeping at most [MAX_RECENT]. */
    suspend fun recordLaunch(component: String) {
        // The edit reads and writes in one transaction, so two launches at once cannot lose an
        // entry.
        store.edit { prefs ->
            val recent = listOf(component) + (prefs[RECENT_KEY].toKeyList() - component)
            // Example: recent [a, b, c] and a launch of b gives [b, a, c]; a seventh distinct app
            // drops the oldest.
            prefs[RECENT_KEY] = recent.take(MAX_RECENT).joinToString(SEPARATOR)
        }
    }

    /** Stores the layout. */
    suspend fun setLayout(value: DrawerLayout) {
        store.edit { it[LAYOUT_KEY] = value.name }
    }

    /** Stores the icon size. */
    suspend fun setIconSize(value: DrawerIconSize) {
        store.edit { it[ICON_SIZE_KEY] = value.name }
    }

    /** Stores whether hidden apps are shown. */
    suspend fun setShowHidden(value: Boolean) {
        store.edit { it[SHOW_HIDDEN_KEY] = value }
    }

    /** Unpins [component] when pinned, else pins it at the end of the dock. */
    suspend fun togglePin(component: String) {
        store.edit { prefs ->
            val pinned = prefs[PINNED_KEY].toKeyList()
            // The read and the write share one transaction, so concurrent toggles do not overwrite
            // each other.
            prefs[PINNED_KEY] = (if (component in pinned) pinned - component else pinned + component).joinToString(SEPARATOR)
        }
    }

    /** Writes a new pin order. */
    suspend fun setPinnedOrder(order: List<String>) {
        // Written as given; an empty order is stored as "" and reads back as an empty list.
        store.edit { it[PINNED_KEY] = order.joinToString(SEPARATOR) }
    }

    /** Unhides [component] when hidden, else hides it. */
    suspend fun toggleHidden(component: String) {
        store.edit { prefs ->
            val hidden = prefs[HIDDEN_KEY].orEmpty()
            prefs[HIDDEN_KEY] = if (component in hidden) hidden - component else hidden + component
        }
    }

    private companion object {
        /**
         * The key names are what is stored on disk; renaming one loses the saved value.
         */
        val LAYOUT_KEY = stringPreferencesKey("layout")
        val ICON_SIZE_KEY = stringPreferencesKey("icon_size")
        val PINNED_KEY = stringPreferencesKey("pinned")
        val HIDDEN_KEY = stringSetPreferencesKey("hidden")
        val SHOW_HIDDEN_KEY = booleanPreferencesKey("show_hidden")
        val RECENT_KEY = stringPreferencesKey("recent")

        /** Joins stored lists; a flattened component name never holds a newline. */
        const val SEPARATOR = "\n"

        /** How many recent launches are kept. */
        const val MAX_RECENT = 6

        /** Icons are drawn at the largest grid icon size. */
        const val ICON_SIZE_DP = 88

        /**
         * An empty string stands for an empty list, since splitting "" would yield one empty key.
         */
        fun String?.toKeyList(): List<String> = if (isNullOrEmpty()) emptyList() else split(SEPARATOR)
    }
}
