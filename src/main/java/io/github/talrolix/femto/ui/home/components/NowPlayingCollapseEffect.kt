package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Collapses Now Playing when it disappears. */
internal fun NowPlayingCollapseEffect(
  hasNowPlaying: Boolean,
  nowPlayingExpanded: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
  if (!hasNowPlaying) nowPlayingExpanded.value = false
}
