/*
 * Tests the music card against MusicSessionRepository with Android's media and notification
 * services simulated by Robolectric shadows. A dynamic proxy stands in for the session controller
 * binder and appends each transport method name to transportCalls. The card's other callbacks bump
 * counters or fill lists, so each test asserts which callback ran. show renders MusicCard from
 * repository.stateFlow() once the flow's first value arrives. The second test walks through three
 * states: no listener access, access with no session, and a session added while the card is shown.
 */
package io.github.talrolix.femto.data.music

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.MediaMetadata
import android.media.session.ISessionController
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Process
import android.provider.Settings
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import io.github.talrolix.femto.R
import io.github.talrolix.femto.ui.home.components.GlassConfig
import io.github.talrolix.femto.ui.home.components.MusicCard
import io.github.talrolix.femto.ui.theme.FemtoTheme
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicSessionRepositoryTest {
    @get:Rule val rule = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val repository = MusicSessionRepository(context)
    private val transportCalls = mutableListOf<String>()
    private val launched = mutableListOf<String>()
    /**
     * Counts presses of the connect prompt; promptsForAccessThenOffersToPlay expects exactly one.
     */
    private var connects = 0
    private var plays = 0

    private fun grantAccess() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Access is granted for the app's own MediaNotificationListener component.
        shadowOf(manager).setNotificationListenerAccessGranted(ComponentName(context, MediaNotificationListener::class.java), true)
        // Notifies the listener setting's URI, so any content observer registered on it sees the
        // grant without polling.
        context.contentResolver.notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null)
    }

    /** A paused session of "com.example.player"; its transport calls land in [transportCalls]. */
    private fun addPausedSession() {
        // This binder is the proxy's identity for asBinder and hashCode.
        val binder = Binder()
        val session =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ISessionController::class.java)) { proxy, method, args ->
                when (method.name) {
                    "asBinder" -> binder
                    "hashCode" -> binder.hashCode()
                    "toString" -> "session"
                    "equals" -> proxy === args?.get(0)
                    "play", "pause", "next", "previous" -> null.also { transportCalls += method.name }
                    else ->
                        when (method.returnType) {
                            java.lang.Boolean.TYPE -> false
                            Integer.TYPE -> 0
                            java.lang.Long.TYPE -> 0L
                            else -> null
                        }
                }
            } as ISessionController
        // The token wraps the proxy under this process's own uid.
        val controller = MediaController(context, MediaSession.Token(Process.myUid(), session))
        shadowOf(controller).setPackageName("com.example.player")
        shadowOf(controller).setMetadata(
            MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Midnight Drive")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Wayfinders")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Night Routes")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 168_000L)
                .build(),
        )
        // Paused at 98,000 ms of a 168,000 ms track, which the card shows as 1:38 and 2:48.
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 98_000L, 1f).build())
        // Registering the controller with the session manager is what lets the repository find
        // this session.
        shadowOf(context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(controller)
    }

    private fun show() =
        rule.setContent {
            // remember keeps one flow across recompositions, and the initial null means nothing is
            // drawn until the repository emits.
            val state by remember { repository.stateFlow() }.collectAsState(initial = null)
            FemtoTheme {
                state?.let {
                    MusicCard(
                        state = it,
                        onCommand = repository::send,
                        onConnect = { connects++ },
                        onLaunchSource = { pkg -> launched += pkg },
                        onExpand = {},
                        onPlay = { plays++ },
                        glassConfig = GlassConfig(blurRadius = 0),
                    )
                }
            }
        }

    @Test
    fun showsTheSessionAndSendsItsCommands() {
        // The card shows this label, "Example Player", rather than the package name.
        val app = ApplicationInfo().apply { packageName = "com.example.player"; nonLocalizedLabel = "Example Player" }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        grantAccess()
        addPausedSession()
        show()
        listOf("Example Player", "Midnight Drive", "The Wayfinders", "Night Routes", "1:38", "2:48").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // The session is paused, so the play/pause button must send play rather than pause.
        listOf(R.string.music_play_pause, R.string.music_skip_next, R.string.music_skip_previous).forEach {
            rule.onNodeWithContentDescription(context.getString(it)).performClick()
        }
        assertEquals(listOf("play", "next", "previous"), transportCalls)

        val openSource = context.getString(R.string.music_open_source, "Example Player")
        // The open-source control is found by its click action label, so the search checks that
        // semantics action instead of text.
        rule.onNode(SemanticsMatcher("opens the source") { it.config.getOrNull(SemanticsActions.OnClick)?.label == openSource })
            .performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf("com.example.player"), launched)
    }

    @Test
    fun promptsForAccessThenOffersToPlay() {
        show()
        // With no listener access granted yet, the card offers only the connect prompt.
        rule.onNodeWithText("Tap to connect a music source").performClick()
        assertEquals(1, connects)

        grantAccess()
        // With access but no session, the card offers to open a player, and the tap goes to
        // onPlay.
        rule.onNodeWithText("Tap to open the player").performClick()
        assertEquals(1, plays)

        addPausedSession()
        // The session is added after show, so this passes only if the shown card updates from the
        // flow.
        rule.onNodeWithText("Midnight Drive").assertExists()
    }
}
