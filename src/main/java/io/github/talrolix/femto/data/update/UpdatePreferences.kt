package io.github.talrolix.femto.data.update

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import io.github.talrolix.femto.BuildConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level, so this file gets a single DataStore, as DataStore requires.
 */
internal val Context.updateDataStore: DataStore<Preferences> by preferencesDataStore(name = "update_preferences")

/** The update settings, plus the records the updater keeps (last check, last prompt, started install). */
class UpdatePreferences(context: Context) {
    // The application context avoids holding an activity through the store.
    private val dataStore = context.applicationContext.updateDataStore

    /** The stored settings; absent keys read as the [UpdateSettings] defaults. */
    val settings: Flow<UpdateSettings> =
        dataStore.data.map { prefs ->
            UpdateSettings(
                autoCheck = prefs[AUTO_CHECK_KEY] ?: true,
                lastCheckAttemptAt = prefs[LAST_CHECK_ATTEMPT_KEY],
                lastPromptedVersionCode = prefs[LAST_PROMPTED_KEY],
            )
        }

    /**
     * The version name of an install this updater started that this build now is (or is past), or null.
     */
    internal val installedVersionName: Flow<String?> =
        dataStore.data.map { prefs ->
            val code = prefs[INSTALL_VERSION_CODE_KEY]
            // A record ahead of this build (install started but not yet running) stays hidden. A
            // record of 42 reads as null on build 41 and gives its name on build 42.
            if (code != null && code <= BuildConfig.VERSION_CODE) prefs[INSTALL_VERSION_NAME_KEY] else null
        }

    /** Turns the background check on or off. */
    suspend fun setAutoCheck(value: Boolean) {
        dataStore.edit { it[AUTO_CHECK_KEY] = value }
    }

    /** Records that the user was prompted about [versionCode]. */
    suspend fun recordPrompted(versionCode: Int) {
        dataStore.edit { it[LAST_PROMPTED_KEY] = versionCode }
    }

    /** Restores the user setting (auto-check); the updater's records stay. */
    suspend fun resetToDefaults() {
        // Only the user setting goes. The check time, the prompt record and the install record
        // survive.
        dataStore.edit { it.remove(AUTO_CHECK_KEY) }
    }

    /** Records that a check started at [atMillis]. */
    internal suspend fun recordCheckAttempt(atMillis: Long) {
        dataStore.edit { it[LAST_CHECK_ATTEMPT_KEY] = atMillis }
    }

    /** Records the release handed to the installer, for [installedVersionName]. */
    internal suspend fun recordInstallStarted(manifest: UpdateManifest) {
        dataStore.edit {
            // Both keys are written in one edit, so they are always read as a pair.
            it[INSTALL_VERSION_CODE_KEY] = manifest.versionCode
            it[INSTALL_VERSION_NAME_KEY] = manifest.versionName
        }
    }

    /** Drops the started-install record once it has been surfaced. */
    internal suspend fun clearInstallRecord() {
        dataStore.edit {
            // Both keys are removed together, so the flow returns to null.
            it.remove(INSTALL_VERSION_CODE_KEY)
            it.remove(INSTALL_VERSION_NAME_KEY)
        }
    }

    private companion object {
        val AUTO_CHECK_KEY = booleanPreferencesKey("auto_check")
        val LAST_CHECK_ATTEMPT_KEY = longPreferencesKey("last_check_attempt_at")
        val LAST_PROMPTED_KEY = intPreferencesKey("last_prompted_version_code")
        val INSTALL_VERSION_CODE_KEY = intPreferencesKey("install_version_code")
        val INSTALL_VERSION_NAME_KEY = stringPreferencesKey("install_version_name")
    }
}
