/*
 * Checks that DockPreferences edits reach storage. A second instance over the same context reads
 * them back, and buildDockConfig turns the stored orders and hidden sets into the visible nav and
 * status lists compared here.
 */
package io.github.talrolix.femto.data.dock

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.buildDockConfig
import io.github.talrolix.femto.ui.home.components.DockConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DockPreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Reads the first value of each of the four stored flows.
     */
    private suspend fun config(store: DockPreferences): DockConfig =
        buildDockConfig(store.navOrder.first(), store.navHidden.first(), store.statusOrder.first(), store.statusHidden.first())

    @Test
    fun editsPersistAndResetRestoresDefaults() = runBlocking {
        val store = DockPreferences(context)
        // Starts from defaults so values left in the store do not skew the moves.
        store.resetToDefaults()
        store.moveNav(DockNavId.APPS, -1)
        // Steps of 5 and -99 go past the ends. The assertions expect them to stop there, leaving
        // SETTINGS last and BATTERY first.
        store.moveNav(DockNavId.SETTINGS, 5)
        store.moveStatus(DockStatusId.BATTERY, -99)
        store.toggleNavHidden(DockNavId.MUSIC)
        // A move steps past the hidden Music to the next visible item.
        store.moveNav(DockNavId.PHONE, 1)
        store.toggleStatusHidden(DockStatusId.GPS)
        store.setStatusClusterVisible(false)

        // A new instance sees only what was persisted.
        val again = DockPreferences(context)
        val edited = config(again)
        assertEquals(
            listOf(DockNavId.APPS, DockNavId.NAVIGATION, DockNavId.PHONE, DockNavId.BROWSER, DockNavId.ASSISTANT, DockNavId.SETTINGS),
            edited.visibleNav,
        )
        assertEquals(
            listOf(DockStatusId.BATTERY, DockStatusId.CELLULAR, DockStatusId.WIFI, DockStatusId.BLUETOOTH),
            edited.visibleStatus,
        )
        assertFalse(again.statusClusterVisible.first())

        // Reversing the entries puts SETTINGS first, since it is the last entry.
        again.setNavOrder(DockNavId.entries.reversed())
        assertEquals(DockNavId.SETTINGS, config(again).visibleNav.first())

        again.resetToDefaults()
        // After a reset the built config equals DockConfig's defaults, and the status cluster is
        // visible again.
        assertEquals(DockConfig(), config(again))
        assertEquals(true, again.statusClusterVisible.first())
    }
}
