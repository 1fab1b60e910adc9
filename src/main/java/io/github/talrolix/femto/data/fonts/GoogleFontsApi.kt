package io.github.talrolix.femto.data.fonts

import android.util.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * Log tag for this API's messages.
 */
private const val TAG = "GoogleFontsApi"

/**
 * Path of the font metadata listing, whose body carries the XSSI guard.
 */
private const val METADATA_PATH = "/metadata/fonts"

/**
 * Path that lists a family's downloadable font files.
 */
private const val DOWNLOAD_LIST_PATH = "/download/list"

/** Substrings in a font filename that indicate an italic/oblique face, not the upright one. */
val ItalicTokens = setOf("italic", "oblique")

/** Strips the Google API's XSSI guard prefix and leading whitespace, leaving the JSON body. */
internal fun stripXssiPrefix(body: String): String = body.removePrefix(")]}'").trimStart()

/** Whether a URL filename is the upright face — not an italic/oblique variant. */
fun isUprightFileName(fileName: String): Boolean =
    ItalicTokens.none { fileName.contains(it, ignoreCase = true) }

private val json = Json { ignoreUnknownKeys = true }

/** A downloadable font file of a family: its path in the family's archive and its URL. */
@Serializable
data class FontFileRef(val filename: String, val url: String)

@Serializable
private class MetadataResponse(val familyMetadataList: List<GoogleFontFamily> = emptyList())

@Serializable
private class DownloadListResponse(val manifest: DownloadManifest = DownloadManifest())

@Serializable
private class DownloadManifest(val fileRefs: List<FontFileRef> = emptyList())

/** Client of the fonts metadata and download host at [baseUrl]. Failures throw [IOException]. */
class GoogleFontsApi(
    private val httpClient: OkHttpClient,
    private val baseUrl: String,
) {
    /** Every family of the metadata listing. */
    suspend fun families(): List<GoogleFontFamily> =
        json.decodeFromString<MetadataResponse>(stripXssiPrefix(get(baseUrl.trimEnd('/') + METADATA_PATH))).familyMetadataList

    /** The upright .ttf/.otf files of [family] (italic and oblique faces left out). */
    suspend fun uprightFontFiles(family: String): List<FontFileRef> {
        val url = (baseUrl.trimEnd('/') + DOWNLOAD_LIST_PATH).toHttpUrl().newBuilder()
            .addQueryParameter("family", family)
            .build()
            .toString()
        return json.decodeFromString<DownloadListResponse>(stripXssiPrefix(get(url))).manifest.fileRefs
            .filter { ref ->
                val name = ref.filename.substringAfterLast('/')
                (name.endsWith(".ttf", ignoreCase = true) || name.endsWith(".otf", ignoreCase = true)) &&
                    isUprightFileName(name)
            }
    }

    /** Writes the file at [url] to [target]. */
    suspend fun download(url: String, target: File): Unit = withContext(Dispatchers.IO) {
        call(url) { body -> target.outputStream().use { body.byteStream().copyTo(it) } }
    }

    private suspend fun get(url: String): String = withContext(Dispatchers.IO) { call(url) { it.string() } }

    private fun <T> call(url: String, read: (ResponseBody) -> T): T =
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                Log.w(TAG, "GET $url failed: HTTP ${response.code}")
                throw IOException("HTTP ${response.code}")
            }
            read(body)
        }
}
