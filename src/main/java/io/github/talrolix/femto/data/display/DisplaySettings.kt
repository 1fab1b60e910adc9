package io.github.talrolix.femto.data.display

/** Default basemap zoom level. */
const val DEFAULT_MAP_ZOOM = 16

/** Zoom range the basemap preference accepts. */
const val MIN_MAP_ZOOM = 12

/**
 * Upper bound of the zoom range; with MIN_MAP_ZOOM it brackets DEFAULT_MAP_ZOOM of 16 inside 12 to
 * 19.
 */
const val MAX_MAP_ZOOM = 19

/** Default map tilt in degrees. */
const val DEFAULT_MAP_TILT_DEG = 55

/** Default Glass floating-surface shadow intensity. */
const val DEFAULT_GLASS_SHADOW_INTENSITY = 40

/** Default Glass floating-shadow size (dp). */
const val DEFAULT_GLASS_SHADOW_SIZE_DP = 8
/**
 * The Glass floating shadow is drawn by default, sized by DEFAULT_GLASS_SHADOW_SIZE_DP.
 */
const val DEFAULT_GLASS_SHADOW_ENABLED = true

/** Default base font size (sp). */
const val DEFAULT_FONT_BASE_SIZE_SP = 16

/** Default Glass tint scale. */
const val DEFAULT_GLASS_TINT_SCALE = 50

/** Default font-weight step. */
const val DEFAULT_FONT_WEIGHT_STEP = 0

/** Default letter spacing in hundredths of an em. */
const val DEFAULT_FONT_LETTER_SPACING_CENTI_EM = 0

/** Default map marker position. */
const val DEFAULT_MAP_MARKER_POS = 70

/** Default Glass background blur strength (dp). */
const val DEFAULT_GLASS_BLUR_DP = 16
