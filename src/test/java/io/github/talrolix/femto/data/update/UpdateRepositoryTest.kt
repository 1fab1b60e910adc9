/*
 * Tests UpdateRepository against a local ReleaseFeedStub that serves a 200,000-byte random apk
 * under a chosen version code and the version name "9.9". available() points a repository at a
 * feed one version newer than the build and waits for Available; the check, download, verify and
 * install tests all start from there. Every wait goes through await, which takes the first
 * matching value of the repository's state with a 10 s limit. The update data store is cleared
 * before each test, and every stub started through feed is stopped afterwards.
 */
package io.github.talrolix.femto.data.update

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.BuildConfig
import io.github.talrolix.femto.ui.settings.AvailableVersion
import io.github.talrolix.femto.ui.settings.updatesUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.releasefeed.ReleaseFeedStub
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UpdateRepositoryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Random(7) is seeded, so the apk bytes are the same on every run.
     */
    private val apk = File.createTempFile("femto", ".apk").apply { writeBytes(Random(7).nextBytes(200_000)) }
    private val stubs = mutableListOf<ReleaseFeedStub>()

    @Before
    fun clearStore() = runBlocking<Unit> { app.updateDataStore.edit { it.clear() } }

    @After
    fun stopStubs() = stubs.forEach { it.stop() }

    private fun feed(versionCode: Int): String {
        val stub = ReleaseFeedStub(apk, versionCode, "9.9").also { stubs += it }
        // start returns the port the stub listens on, which becomes the feed URL.
        return "http://127.0.0.1:${stub.start()}"
    }

    private fun UpdateRepository.await(match: (UpdateState) -> Boolean): UpdateState =
        runBlocking { withTimeout(10_000) { state.first(match) } }

    private fun available(): UpdateRepository =
        UpdateRepository(app, feed(BuildConfig.VERSION_CODE + 1)).apply {
            checkNow()
            await { it is UpdateState.Available }
        }

    @Test
    fun checkAgainstNewerFeedOffersIt() {
        val state = available().state.value
        val settings = runBlocking { UpdatePreferences(app).settings.first() }
        // The settings screen state is built from the repository state and stored settings, and
        // the offer carries the version name and the apk's byte length.
        val ui = updatesUiState(state, settings, null, installBlocked = false, installGrantDeclined = false)
        assertEquals(AvailableVersion.Offered("9.9", apk.length()), ui.availableVersion)
        assertTrue(ui.updateOffered)
        // The check attempt time must have been saved by the check.
        assertNotNull(settings.lastCheckAttemptAt)
    }

    @Test
    fun downloadPassesDownloadingToVerifiedReady() {
        val repo = available()
        val seen = CopyOnWriteArrayList<UpdateState>()
        // The Unconfined collector runs in parallel with await and records intermediate states, so
        // the Downloading state can be seen even though await waits for Ready.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { repo.state.collect { seen += it } }
        repo.download()
        val ready = repo.await { it is UpdateState.Ready } as UpdateState.Ready
        job.cancel()
        assertTrue(seen.any { it is UpdateState.Downloading })
        // The ready file must be byte-for-byte the apk the feed served.
        assertArrayEquals(apk.readBytes(), ready.file.readBytes())
    }

    @Test
    fun downloadNotMatchingTheManifestFailsVerify() {
        val repo = available()
        // The apk changes after the check, so the downloaded bytes no longer match the manifest
        // obtained at check time.
        apk.appendBytes(byteArrayOf(1))
        repo.download()
        val failed = repo.await { it is UpdateState.Failed } as UpdateState.Failed
        assertEquals(UpdateFailure.VERIFY, failed.reason)
        // A verify failure still carries the manifest it was checked against.
        assertNotNull(failed.manifest)
    }

    @Test
    fun installOpensAnInstallerSession() {
        val repo = available()
        repo.download()
        repo.await { it is UpdateState.Ready }
        repo.install()
        // The wait requires a session id, so an Installing state that has no session yet does not
        // end it.
        val installing = repo.await { it is UpdateState.Installing && it.sessionId != null } as UpdateState.Installing
        assertNotNull(app.packageManager.packageInstaller.getSessionInfo(installing.sessionId!!))
    }

    @Test
    fun sameVersionIsUpToDateAndUnreachableFeedFailsWithNetwork() {
        val same = UpdateRepository(app, feed(BuildConfig.VERSION_CODE))
        same.checkNow()
        same.await { it is UpdateState.UpToDate }
        // A stub is started and stopped at once, which leaves a port with nothing listening on it.
        val dead = ReleaseFeedStub(apk, 1, "x").run { start().also { stop() } }
        val offline = UpdateRepository(app, "http://127.0.0.1:$dead")
        offline.checkNow()
        // The network failure carries no manifest, because none was fetched.
        assertEquals(UpdateState.Failed(UpdateFailure.NETWORK, null), offline.await { it is UpdateState.Failed })
    }

    @Test
    fun autoCheckRunsOnItsOwnWhenOn() {
        val repo = UpdateRepository(app, feed(BuildConfig.VERSION_CODE + 1))
        // No checkNow call is made: with the store cleared, auto-check alone must reach Available.
        repo.startAutoCheck()
        repo.await { it is UpdateState.Available }
    }
}
