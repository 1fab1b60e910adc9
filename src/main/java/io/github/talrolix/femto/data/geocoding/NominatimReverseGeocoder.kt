/*
 * Adapts NominatimApi to ReverseGeocoder by folding Nominatim's many address fields into the four
 * parts shortAddressOf takes.
 */
package io.github.talrolix.femto.data.geocoding

/** [ReverseGeocoder] over a Nominatim server. */
public class NominatimReverseGeocoder(private val api: NominatimApi) : ReverseGeocoder {
    override suspend fun reverse(lat: Double, lon: Double): ShortAddress? {
        val address = api.reverse(lat, lon) ?: return null
        // Town is the first known of city, town, village, hamlet and municipality; place falls
        // back from suburb to county to state.
        return shortAddressOf(
            street = address.road,
            houseNumber = address.houseNumber,
            town = address.city ?: address.town ?: address.village ?: address.hamlet ?: address.municipality,
            place = address.suburb ?: address.county ?: address.state,
        )
    }
}
