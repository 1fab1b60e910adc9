package io.github.talrolix.femto.data.diagnostics

/**
 * Frame-time statistics, in milliseconds.
 *
 * @property sampledFrames the number of frames sampled
 * @property medianMs the median frame time
 * @property worstMs the slowest frame time
 * @property delayedPercent the share of delayed frames, as a percentage
 */
internal data class FrameStats(
    val sampledFrames: Int,
    val medianMs: Long,
    val worstMs: Long,
    val delayedPercent: Int,
)
