package io.github.talrolix.femto.ui.theme

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

/** How far the theme's font size setting scales a fixed size: bodyLarge against the 16sp base. */
private val Typography.sizeScale: Float
    get() = bodyLarge.fontSize.value / FemtoDimens.baseTextSize.value

/** [size] scaled by the theme's font size setting. */
private fun Typography.scaled(size: TextUnit): TextUnit = size * sizeScale

/** The body weight of the theme, moved by the font weight setting. */
val Typography.normalWeight: FontWeight
    get() = bodyLarge.fontWeight ?: FontWeight.Normal

/** Big numeric hero text (clock, day number) at [size] and [weight], one tight line. */
fun bigNumber(typography: Typography, size: TextUnit, weight: FontWeight?): TextStyle =
    typography.displayLarge.copy(
        fontSize = typography.scaled(size),
        lineHeight = typography.scaled(size),
        fontWeight = weight,
        fontFeatureSettings = "tnum",
    )

/** The calendar head's weekday at [size]. */
fun calendarWeekday(typography: Typography, size: TextUnit): TextStyle =
    typography.titleMedium.copy(fontSize = typography.scaled(size), lineHeight = typography.scaled(size))

/** Small spaced caps label over a value. */
fun Typography.eyebrow(): TextStyle = labelLarge.copy(letterSpacing = 0.1.em)

/** [eyebrow] with its line height cut to the font size, for stacked heads. */
fun eyebrowTight(typography: Typography): TextStyle =
    typography.labelMedium.copy(letterSpacing = 0.08.em, lineHeight = typography.labelMedium.fontSize)

/** A section or column label at [sizeSp]. */
fun sectionLabel(typography: Typography, sizeSp: Int): TextStyle =
    typography.titleSmall.copy(
        fontSize = typography.scaled(sizeSp.sp),
        lineHeight = typography.scaled((sizeSp * 4 / 3).sp),
        letterSpacing = 0.04.em,
    )

/** Receiver form of [sectionLabel]. */
@JvmName("sectionLabelOf")
fun Typography.sectionLabel(sizeSp: Int): TextStyle = sectionLabel(this, sizeSp)

/**
 * The size follows the font-size setting through scaled(). Tabular figures keep every digit the
 * same width, so changing values don't shift.
 */
fun glanceMetric(typography: Typography): TextStyle =
    typography.titleMedium.copy(fontSize = typography.scaled(FemtoDimens.glanceMetricSize), fontFeatureSettings = "tnum")

/**
 * Used as is; the theme has already scaled bodyMedium.
 */
fun glanceBody(typography: Typography): TextStyle = typography.bodyMedium

/** Captions on glance cards; [lineHeight] replaces the style's own when given. */
fun glanceCaption(
    typography: Typography,
    lineHeight: TextUnit = TextUnit.Unspecified,
): TextStyle =
    typography.bodySmall.let { if (lineHeight.isSpecified) it.copy(lineHeight = lineHeight) else it }

/** Receiver form of [glanceCaption]. */
fun Typography.glanceCaption(): TextStyle = glanceCaption(this)

/**
 * Tabular figures keep changing numbers from jittering; the size is titleLarge's, already scaled.
 */
fun Typography.panelMetric(): TextStyle = titleLarge.copy(fontFeatureSettings = "tnum")

/**
 * bodyLarge is used unchanged, so drawer text tracks the theme's base size.
 */
fun Typography.drawerBody(): TextStyle = bodyLarge

/** Gives the element the height of one line of [style]. */
@Composable
fun Modifier.singleLineBox(style: TextStyle): Modifier {
    val measurer = rememberTextMeasurer()
    // One line of "0" gives the line height in px, including the style's lineHeight. It is
    // remeasured only when the style changes.
    val heightPx = remember(style, measurer) { measurer.measure("0", style, maxLines = 1).size.height }
    // The px-to-dp conversion uses the current density, which inside FemtoTheme is the UI-scaled
    // one.
    return height(with(LocalDensity.current) { heightPx.toDp() })
}
