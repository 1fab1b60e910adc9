package io.github.talrolix.femto.data.location

import android.content.Context
import android.location.Location
import android.net.Uri
import android.util.Log
import io.github.talrolix.femto.R
import java.io.IOException
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Log tag for this repository. */
private const val TAG: String = "TrackLogRepository"

/**
 * Maps a [Location] fix to a [TrackPointEntity], omitting fields the provider did not supply.
 *
 * @param tripId The owning trip id.
 */
private fun Location.toTrackPoint(tripId: Long): TrackPointEntity =
    TrackPointEntity(
        tripId = tripId,
        timeMs = time,
        latitude = latitude,
        longitude = longitude,
        speedMps = if (hasSpeed()) speed else null,
        bearingDeg = if (hasBearing()) bearing else null,
        altitudeM = if (hasAltitude()) altitude else null,
        accuracyM = if (hasAccuracy()) accuracy else null,
    )

/** Points read per page while exporting. */
private const val EXPORT_PAGE_SIZE = 500

/** Milliseconds in a day, for the retention cutoff. */
private const val DAY_MS = 24L * 60 * 60 * 1000

/**
 * The recorded track: fixes stored per trip, pruned by the retention setting, exported as GPX.
 *
 * @property dao The track points' data access (the trip views read trips through it).
 */
class TrackLogRepository internal constructor(
    private val context: Context,
    internal val dao: TrackPointDao,
) {
    /** Stores [fix] under [tripId]; a repeated fix of the same trip and time is ignored. */
    suspend fun record(fix: Location, tripId: Long) {
        dao.insertAll(listOf(fix.toTrackPoint(tripId)))
    }

    /** Deletes the points older than [retention] keeps; UNLIMITED keeps all. */
    suspend fun prune(retention: TrackRetentionSetting) {
        val days = retention.days ?: return
        dao.deleteOlderThan(System.currentTimeMillis() - days * DAY_MS)
    }

    /**
     * Writes every recorded point to the document at [uri] as a GPX 1.1 track, one segment per
     * trip, and returns how many points it wrote; null when the document can't be written.
     */
    suspend fun exportTo(uri: Uri): Int? = withContext(Dispatchers.IO) {
        try {
            val stream = context.contentResolver.openOutputStream(uri) ?: return@withContext null
            stream.bufferedWriter().use { writer ->
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                writer.write(
                    "<gpx version=\"1.1\" creator=\"${context.getString(R.string.app_name)}\" " +
                        "xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk>\n",
                )
                var count = 0
                var afterId = 0L
                var tripId: Long? = null
                while (true) {
                    val page = dao.pageAfter(afterId, EXPORT_PAGE_SIZE)
                    if (page.isEmpty()) break
                    for (point in page) {
                        if (point.tripId != tripId) {
                            if (tripId != null) writer.write("</trkseg>\n")
                            writer.write("<trkseg>\n")
                            tripId = point.tripId
                        }
                        writer.write(
                            String.format(Locale.ROOT, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", point.latitude, point.longitude),
                        )
                        point.altitudeM?.let { writer.write(String.format(Locale.ROOT, "<ele>%.1f</ele>", it)) }
                        writer.write("<time>${Instant.ofEpochMilli(point.timeMs)}</time></trkpt>\n")
                        count++
                    }
                    afterId = page.last().id
                }
                if (tripId != null) writer.write("</trkseg>\n")
                writer.write("</trk>\n</gpx>\n")
                count
            }
        } catch (e: IOException) {
            Log.w(TAG, "Track export failed", e)
            null
        } catch (e: SecurityException) {
            Log.w(TAG, "Track export refused", e)
            null
        }
    }

    /** Deletes every recorded point. */
    suspend fun clearHistory() {
        dao.deleteAll()
    }
}
