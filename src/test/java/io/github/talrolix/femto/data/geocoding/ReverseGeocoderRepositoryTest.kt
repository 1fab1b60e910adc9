/*
 * Tests ReverseGeocoderRepository with Robolectric's shadow geocoder behind a wrapper that counts
 * provider calls. The clock is a lambda over nowMs, so caching, pacing and the nearby fallback can
 * be stepped through at chosen times and places.
 */
package io.github.talrolix.femto.data.geocoding

import android.location.Address
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReverseGeocoderRepositoryTest {
    private fun at(lat: Double, lon: Double) = Location("test").apply { latitude = lat; longitude = lon }

    @Test
    fun showsAddressCachesPacesAndFallsBackNearby() = runBlocking {
        val platform = PlatformReverseGeocoder(ApplicationProvider.getApplicationContext())
        val address = Address(Locale.US).apply {
            thoroughfare = "Karl Johans gate"
            subThoroughfare = "22"
            locality = "Oslo"
        }
        shadowOf(platform.geocoder).setFromLocation(listOf(address))
        var calls = 0
        // Every provider call passes through this wrapper, so calls counts them.
        val counting = ReverseGeocoder { lat, lon -> calls++; platform.reverse(lat, lon) }
        var nowMs = 0L
        // The clock lambda reads nowMs on each call, so assigning nowMs moves the repository's
        // time.
        val repo = ReverseGeocoderRepository(emptyFlow(), counting) { nowMs }
        val oslo = ShortAddress("Karl Johans gate 22", "Oslo")

        // The first lookup calls the provider and builds the short form from the street, the house
        // number and the town.
        assertEquals(oslo, repo.resolve(at(59.9133, 10.7389)))
        // Same 0.001° bucket: from the cache, no provider call.
        nowMs = 1_000
        assertEquals(oslo, repo.resolve(at(59.9134, 10.7390)))
        assertEquals(1, calls)
        // 1 km on, 5 s after the last call: paced, the last address nearby stands in.
        shadowOf(platform.geocoder).setFromLocation(emptyList())
        nowMs = 5_000
        // 0.009° of latitude north is about 1 km.
        assertEquals(oslo, repo.resolve(at(59.9223, 10.7389)))
        assertEquals(1, calls)
        // The provider finds nothing 2 km on: the nearby fallback; 50 km on: nothing.
        nowMs = 30_000
        assertEquals(oslo, repo.resolve(at(59.9313, 10.7389)))
        nowMs = 60_000
        // 60.36° lies about 50 km north of the start, too far for the nearby fallback, so the
        // result is null. The lookups at 30 s and 60 s are the two further provider calls, which
        // brings the total to 3.
        assertNull(repo.resolve(at(60.36, 10.7389)))
        assertEquals(3, calls)
    }
}
