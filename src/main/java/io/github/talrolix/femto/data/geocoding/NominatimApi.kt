package io.github.talrolix.femto.data.geocoding

import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The reply carries many fields that are not modeled here.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Client of a Nominatim server's reverse endpoint at [endpoint] (the server's base URL). Requests
 * carry [userAgent] and, when set, [contactEmail], as Nominatim's usage policy asks.
 */
public class NominatimApi(
    private val httpClient: OkHttpClient,
    private val endpoint: String,
    private val userAgent: String,
    private val contactEmail: String? = null,
) {
    /** The address Nominatim gives for [lat]/[lon]; null when it finds none. Throws on HTTP failure. */
    internal suspend fun reverse(lat: Double, lon: Double): NominatimAddress? {
        // Trimming makes a base URL with or without a trailing slash give one "/reverse". Zoom 18
        // asks for building-level detail, and addressdetails=1 is what makes the address object
        // appear.
        val url = "${endpoint.trimEnd('/')}/reverse".toHttpUrl().newBuilder()
            .addQueryParameter("format", "jsonv2")
            .addQueryParameter("lat", lat.toString())
            .addQueryParameter("lon", lon.toString())
            .addQueryParameter("zoom", "18")
            .addQueryParameter("addressdetails", "1")
            .apply { contactEmail?.let { addQueryParameter("email", it) } }
            .build()
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
            .build()
        // execute blocks until the reply arrives, so it runs on the IO dispatcher.
        val body = withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // A non-2xx status or a missing body throws rather than reading as "no address".
                response.body?.string() ?: throw IOException("empty body")
            }
        }
        // A place without an address comes back as {"error": "..."} with no address object.
        return json.decodeFromString<NominatimReverseResponse>(body).address
    }
}

@Serializable
private class NominatimReverseResponse(val address: NominatimAddress? = null)

/** The address parts of a Nominatim reply that a [ShortAddress] uses. */
@Serializable
internal class NominatimAddress(
    val road: String? = null,
    @SerialName("house_number") val houseNumber: String? = null,
    val city: String? = null,
    val town: String? = null,
    val village: String? = null,
    val hamlet: String? = null,
    val suburb: String? = null,
    val municipality: String? = null,
    val county: String? = null,
    val state: String? = null,
)
