package io.github.talrolix.femto.data.map

/**
 * What the live map page last reported, kept for the diagnostics MAP section. Written from the
 * WebView's bridge thread, read from anywhere.
 */
object MapRuntimeSignals {
    /**
     * One reading of the signals.
     *
     * @property rendered Detail of the last `ready` event (the engine that drew and its version, as
     *   "maplibre-gl 5.6.0"), or null if the map has not rendered since the app started.
     * @property lastFailure Detail of the last `fatal` event, or null.
     * @property lastFailureAtMs Monotonic time (elapsedRealtime) of [lastFailure], or null.
     * @property pageFrames Detail of the last `frames` report (the page's frame rate over its last
     *   5 s, as "58 fps"), or null.
     * @property pageFramesAtMs Monotonic time of [pageFrames], or null.
     */
    data class Snapshot(
        val rendered: String? = null,
        val lastFailure: String? = null,
        val lastFailureAtMs: Long? = null,
        val pageFrames: String? = null,
        val pageFramesAtMs: Long? = null,
    )

    @Volatile
    private var current = Snapshot()

    fun snapshot(): Snapshot = current

    /** The map page drew its first frame with [detail]. */
    @Synchronized
    fun recordRendered(detail: String) {
        current = current.copy(rendered = detail)
    }

    /** The map page failed for good with [detail] at [atMs]. */
    @Synchronized
    fun recordFailure(detail: String, atMs: Long) {
        current = current.copy(lastFailure = detail, lastFailureAtMs = atMs)
    }

    /** The map page reported its frame count [detail] at [atMs]. */
    @Synchronized
    fun recordPageFrames(detail: String, atMs: Long) {
        current = current.copy(pageFrames = detail, pageFramesAtMs = atMs)
    }
}
