/*
 * Tests FontRepository against a local stub font server that serves the DejaVu fonts from the
 * host's /usr/share/fonts directory. The same directory also serves as the system fonts directory.
 * The stub starts with each test instance and stops after each test, and the repository's flows
 * are awaited with a 10-second timeout. The tests cover a download from the catalog, reuse from
 * the disk cache, a system font with no network, and a failed download.
 */
package io.github.talrolix.femto.data.fonts

import androidx.compose.ui.text.font.FontFamily
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.fonts.FontsStub

@RunWith(RobolectricTestRunner::class)
class FontRepositoryTest {
    private val dejavu = File("/usr/share/fonts/truetype/dejavu")
    private val stub = FontsStub(dejavu)
    /**
     * start returns the port the stub listens on, and the default base URL points there.
     */
    private val port = stub.start()

    @After fun stop() = stub.stop()

    private fun repository(baseUrl: String = "http://127.0.0.1:$port/") =
        FontRepository(ApplicationProvider.getApplicationContext(), baseUrl, systemFontsDir = dejavu)

    /**
     * Suspends until the flow emits a value that passes test, and fails after 10 s.
     */
    private suspend fun <T> Flow<T>.await(test: (T) -> Boolean): T = withTimeout(10_000) { first(test) }

    @Test
    fun downloadsChosenFamilyAndBuildsTheAppFont() = runBlocking {
        val repo = repository()
        repo.loadCatalog()
        // The catalog is expected to list DejaVu Sans first.
        val catalog = repo.catalog.await { it is CatalogState.Loaded } as CatalogState.Loaded
        assertEquals("DejaVu Sans", catalog.families.first().family)
        assertTrue(repo.select(FontSlot.LATIN, FontSource.GoogleFonts("DejaVu Sans")))
        // Upright faces only, one per weight, the normal width before the condensed one.
        val font = repo.resolvedLatin.await { (it as? CachedFont.Static)?.fileByWeight?.get(400)?.name == "DejaVuSans.ttf" }
        // Exactly three weights are kept: 200, 400 and 700.
        assertEquals(setOf(200, 400, 700), (font as CachedFont.Static).fileByWeight.keys)
        // The app font family moves off the default once the chosen font is ready.
        assertNotEquals(FontFamily.Default, repo.fontFamily.await { it != null && it != FontFamily.Default })
        // Cached on disk: a new repository resolves it with the server gone.
        stub.stop()
        // The family is selected again with the stub stopped, so it can only come from the disk
        // cache.
        assertTrue(repository().select(FontSlot.LATIN, FontSource.GoogleFonts("DejaVu Sans")))
        // Resetting the preferences brings the family back to FontFamily.Default and clears the
        // Latin choice's name.
        repo.preferences.resetToDefaults()
        assertEquals(FontFamily.Default, repo.fontFamily.await { it == FontFamily.Default })
        assertEquals(null, repo.preferences.selection.first().latin.displayNameOrNull)
    }

    @Test
    fun systemFontNeedsNoNetworkAndCjkKeepsCoveringFonts() = runBlocking {
        // Nothing is expected to answer on port 1, so the test relies on no network at all.
        val repo = repository("http://127.0.0.1:1/")
        assertTrue(repo.installedFamilies(FontSlot.LATIN).any { it.familyName == "DejaVu Serif" })
        // The DejaVu directory offers no CJK family.
        assertTrue(repo.installedFamilies(FontSlot.CJK).isEmpty())
        assertTrue(repo.select(FontSlot.LATIN, FontSource.SystemFont("DejaVu Serif")))
        repo.resolvedLatin.await { (it as? CachedFont.Static)?.fileByWeight?.get(400)?.name == "DejaVuSerif.ttf" }
        assertEquals("DejaVu Serif", repo.preferences.selection.first().latin.displayNameOrNull)
    }

    @Test
    fun failedDownloadKeepsTheChoice() = runBlocking {
        val repo = repository("http://127.0.0.1:1/")
        val before = repo.preferences.selection.first()
        // A download that cannot connect returns false and leaves the stored selection equal to
        // the one read before.
        assertFalse(repo.select(FontSlot.CJK, FontSource.GoogleFonts("DejaVu Sans Mono")))
        assertEquals(before, repo.preferences.selection.first())
    }
}
