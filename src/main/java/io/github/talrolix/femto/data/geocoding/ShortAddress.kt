package io.github.talrolix.femto.data.geocoding

/**
 * The address shown on the home screen: [primary] is the street (with house number) or, lacking
 * one, the place name; [secondary] is the town, when it differs from [primary].
 */
public data class ShortAddress(
    val primary: String,
    val secondary: String? = null,
)

/** Builds a [ShortAddress] from address parts; null when no part is known. */
internal fun shortAddressOf(street: String?, houseNumber: String?, town: String?, place: String?): ShortAddress? {
    /**
     * A house number without a street is dropped; "Main St" and "5" give "Main St 5".
     */
    val streetLine = street?.let { listOfNotNull(it, houseNumber).joinToString(" ") }
    val primary = streetLine ?: town ?: place ?: return null
    /**
     * With no street, primary is the town itself, so secondary stays null.
     */
    return ShortAddress(primary = primary, secondary = town?.takeIf { it != primary })
}
