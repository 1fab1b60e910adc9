package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.Composable
import io.github.talrolix.femto.data.music.MusicCardState
import io.github.talrolix.femto.data.music.NowPlaying

/**
 * Both previews pass five no-op callbacks, so taps do nothing. Only the state differs: Playing
 * with a sample track, or NoActiveSession.
 */
object ComposableSingletonsMusicCard {
  /**
   * Preview content: a music card showing a playing track, with no-op callbacks.
   */
  internal val playingPreview: @Composable () -> Unit = {
    val state = MusicCardState.Playing(
      NowPlaying("Midnight Drive", "The Wayfinders", "Night Routes", null, true, 98000L, 168000L, "com.example.music"),
    )
    MusicCard(state, {}, {}, {}, {}, {})
  }

  /**
   * Preview content: a music card with no active session, with no-op callbacks.
   */
  internal val noSessionPreview: @Composable () -> Unit = {
    MusicCard(MusicCardState.NoActiveSession, {}, {}, {}, {}, {})
  }
}
