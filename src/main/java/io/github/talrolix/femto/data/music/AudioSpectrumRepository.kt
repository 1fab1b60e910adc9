package io.github.talrolix.femto.data.music

import android.content.Context
import android.media.audiofx.Visualizer
import io.github.talrolix.femto.data.common.hasRecordAudioPermission
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

private const val BAND_COUNT = 20

/** Largest magnitude of one FFT bin of 8-bit samples, sqrt(2) × 128. */
private const val MAX_BIN_MAGNITUDE = 181f

/**
 * Band magnitudes of what the device plays, from a [Visualizer] on the output mix. The
 * Visualizer needs RECORD_AUDIO and is a device capability: without either, nothing is emitted.
 */
class AudioSpectrumRepository(
    context: Context,
) {
    private val context = context.applicationContext

    /**
     * [BAND_COUNT] magnitudes in 0..1, low to high frequencies, at the Visualizer's capture rate
     * while collected; nothing without RECORD_AUDIO or a Visualizer.
     */
    fun bandsFlow(): Flow<FloatArray> =
        flow {
            if (context.hasRecordAudioPermission()) emitAll(visualizerBands())
        }

    private fun visualizerBands(): Flow<FloatArray> =
        callbackFlow {
            val visualizer =
                try {
                    Visualizer(0)
                } catch (e: RuntimeException) {
                    // No Visualizer on this device or the output mix is taken: no bars.
                    close()
                    return@callbackFlow
                }
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
            visualizer.setDataCaptureListener(
                object : Visualizer.OnDataCaptureListener {
                    override fun onWaveFormDataCapture(
                        visualizer: Visualizer,
                        waveform: ByteArray,
                        samplingRate: Int,
                    ) = Unit

                    override fun onFftDataCapture(
                        visualizer: Visualizer,
                        fft: ByteArray,
                        samplingRate: Int,
                    ) {
                        trySend(bandsOf(fft))
                    }
                },
                Visualizer.getMaxCaptureRate() / 2,
                false,
                true,
            )
            visualizer.setEnabled(true)
            awaitClose { visualizer.release() }
        }
}

/**
 * The loudest FFT bin of [fft] (Visualizer layout: DC, Nyquist, then real and imaginary pairs) in
 * each of [BAND_COUNT] bands of logarithmically growing width, on a log scale of 0..1.
 */
private fun bandsOf(fft: ByteArray): FloatArray {
    val binCount = fft.size / 2
    val magnitudes = FloatArray(binCount) { k -> if (k == 0) 0f else hypot(fft[2 * k].toFloat(), fft[2 * k + 1].toFloat()) }
    var from = 1
    return FloatArray(BAND_COUNT) { band ->
        // Each band takes at least one bin, starting where the band below it ended.
        val until = binCount.toFloat().pow((band + 1f) / BAND_COUNT).toInt().coerceIn(from + 1, binCount)
        val peak = (from until until).maxOfOrNull { magnitudes[it] } ?: 0f
        from = until
        (ln(1f + peak) / ln(1f + MAX_BIN_MAGNITUDE)).coerceIn(0f, 1f)
    }
}
