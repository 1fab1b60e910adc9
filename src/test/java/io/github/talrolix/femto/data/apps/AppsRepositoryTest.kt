/*
 * Registers one launchable app through a test helper, then checks that AppsRepository resolves its
 * package to the launcher activity and returns null for a package that was never registered.
 */
package io.github.talrolix.femto.data.apps

import android.content.ComponentName
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.ui.drawer.registerLauncherApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppsRepositoryTest {
    @Test
    fun launcherComponentForResolvesThePackagesLauncherActivity() {
        val context: Context = ApplicationProvider.getApplicationContext()
        registerLauncherApp(context, "app.music", "Music")
        val repository = AppsRepository(context)
        // The registered app's launcher activity is expected at the package name followed by
        // .Main.
        assertEquals(ComponentName("app.music", "app.music.Main"), repository.launcherComponentFor("app.music"))
        assertNull(repository.launcherComponentFor("app.absent"))
    }
}
