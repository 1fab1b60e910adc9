package io.github.talrolix.femto.ui.home.components

/**
 * The next action of the live reload loop.
 */
internal sealed interface LiveReloadStep {
    /** Nothing more to do. */
    data object None : LiveReloadStep

    /** Retry after [delayMs]; [onReturn] marks a retry on return. */
    data class Retry(
        val delayMs: Long,
        val onReturn: Boolean,
    ) : LiveReloadStep

    /** Reconnect while the map is covered. */
    data object CoveredReconnect : LiveReloadStep

    /** Hold and re-check later. */
    data object Held : LiveReloadStep

    /** Reconnect. */
    data object Reconnect : LiveReloadStep
}
