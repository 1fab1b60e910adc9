package io.github.talrolix.femto.data.geocoding

/** Turns a coordinate into a [ShortAddress]. */
public fun interface ReverseGeocoder {
    /** The address at [lat]/[lon], or null when the provider knows none. May throw on failure. */
    public suspend fun reverse(lat: Double, lon: Double): ShortAddress?
}
