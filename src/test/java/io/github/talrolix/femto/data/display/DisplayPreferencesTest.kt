/*
 * Tests DisplayPreferences on the real DataStore in Robolectric's app context. The store is reset
 * to defaults before each test so values do not carry over between tests. The tests cover empty
 * and unknown stored values, clamped map zoom, the north-up toggle, and the migration that drops
 * retired keys.
 */
package io.github.talrolix.femto.data.display

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisplayPreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = DisplayPreferences(context)

    private suspend fun read() = prefs.settings.first()

    @Before
    fun clear() = runBlocking { prefs.resetToDefaults() }

    @Test
    fun emptyStoreDecodesToDefault() = runBlocking {
        assertEquals(DisplaySettings.default, read())
    }

    @Test
    fun unknownEnumNameFallsBackToDefault() = runBlocking {
        // Writes a name no AccentColor has, straight into the store.
        context.displayDataStore.edit { it[DisplayPreferences.ACCENT_KEY] = "MAUVE" }
        assertEquals(AccentColor.DYNAMIC, read().accentColor)
    }

    @Test
    fun zoomStepsClampTo12Through19() = runBlocking {
        // One step up from the default gives 17, so the default zoom is 16.
        prefs.adjustMapZoom(1)
        assertEquals(17, read().mapZoom)
        // A step of 10 runs past the top and is clamped to MAX_MAP_ZOOM. The following step of -20
        // runs past the bottom and is clamped to MIN_MAP_ZOOM.
        prefs.adjustMapZoom(10)
        assertEquals(MAX_MAP_ZOOM, read().mapZoom)
        prefs.adjustMapZoom(-20)
        assertEquals(MIN_MAP_ZOOM, read().mapZoom)
    }

    @Test
    fun northUpToggledTwiceIsRestored() = runBlocking {
        prefs.toggleMapNorthUp()
        assertTrue(read().mapNorthUp)
        prefs.toggleMapNorthUp()
        assertFalse(read().mapNorthUp)
    }

    @Test
    fun migrationDropsOnlyMapboxKeys() = runBlocking {
        val stored = mutablePreferencesOf(
            stringPreferencesKey("mapbox_token") to "t",
            DisplayPreferences.THEME_KEY to "DARK",
        )
        // Only the mapbox_token key is removed; the theme key is kept.
        val migrated = RetiredMapboxKeysMigration.migrate(stored)
        assertEquals(setOf(DisplayPreferences.THEME_KEY), migrated.asMap().keys)
    }
}
