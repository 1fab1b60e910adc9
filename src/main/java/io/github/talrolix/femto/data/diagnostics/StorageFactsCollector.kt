package io.github.talrolix.femto.data.diagnostics

import android.content.Context
import android.os.StatFs

/**
 * Binary megabyte: dividing a byte count by this gives MB, so 1048576 bytes is 1 MB.
 */
private const val BYTES_PER_MB = 1024L * 1024L
private const val LOW_DATA_FREE_MB = 200L

/** Free and total space of the app's data partition, and the app's own cache. */
internal class StorageFactsCollector(private val context: Context) {
    /** The storage facts; little free space on the data partition is a warning. */
    fun storageFacts(): SectionPayload {
        val stat = StatFs(context.filesDir.path)
        val freeMb = stat.availableBytes / BYTES_PER_MB
        val cacheMb = context.cacheDir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } / BYTES_PER_MB
        return SectionPayload.Facts(
            listOf(
                status(
                    "Data free",
                    "$freeMb MB",
                    if (freeMb < LOW_DATA_FREE_MB) FactHealth.WARNING else FactHealth.OK,
                ),
                fact("Data total", "${stat.totalBytes / BYTES_PER_MB} MB"),
                fact("App cache", "$cacheMb MB"),
            ),
        )
    }
}
