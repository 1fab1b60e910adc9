package io.github.talrolix.femto.data.geocoding

import android.content.Context
import android.location.Geocoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** [ReverseGeocoder] over the device's own [Geocoder] service. */
public class PlatformReverseGeocoder(context: Context) : ReverseGeocoder {
    /**
     * The application context keeps the geocoder from holding an activity.
     */
    internal val geocoder = Geocoder(context.applicationContext)

    /**
     * getFromLocation with a result count is deprecated from API 33, but it is still the call used
     * here.
     */
    @Suppress("DEPRECATION")
    override suspend fun reverse(lat: Double, lon: Double): ShortAddress? {
        // The blocking lookup works on every API level; it runs off the caller's thread.
        val address = withContext(Dispatchers.IO) { geocoder.getFromLocation(lat, lon, 1) }
            ?.firstOrNull() ?: return null
        // featureName only becomes primary when there is neither street nor town.
        return shortAddressOf(
            street = address.thoroughfare,
            houseNumber = address.subThoroughfare,
            town = address.locality ?: address.subAdminArea ?: address.adminArea,
            place = address.featureName,
        )
    }
}
