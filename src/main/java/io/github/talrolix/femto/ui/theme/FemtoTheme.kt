/*
 * Builds the app's Material theme from DisplaySettings. It picks light or dark, takes wallpaper
 * colours on Android 12 and later when the accent is DYNAMIC and otherwise derives the scheme from
 * a seed colour, and rescales the default type scale. The UI scale is applied by providing a
 * multiplied LocalDensity around MaterialTheme, so everything inside grows together. The
 * typography is remembered against its four inputs, so it is rebuilt only when one of them
 * changes.
 */
package io.github.talrolix.femto.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.em
import io.github.talrolix.femto.data.display.AccentColor
import io.github.talrolix.femto.data.display.DisplaySettings
import io.github.talrolix.femto.data.display.ThemeMode

/**
 * The app theme: light or dark from [DisplaySettings.themeMode], the accent colour, the UI scale
 * (applied to the density) and the font size, weight and letter spacing over [fontFamily].
 */
@Composable
fun FemtoTheme(
    settings: DisplaySettings = DisplaySettings.default,
    fontFamily: FontFamily? = null,
    content: @Composable () -> Unit,
) {
    val dark = isDarkTheme(settings.themeMode)
    val context = LocalContext.current
    val colorScheme =
        if (settings.accentColor == AccentColor.DYNAMIC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        } else {
            accentColorScheme(accentSeedColor(settings.accentColor), dark)
        }
    val typography =
        remember(settings.fontBaseSizeSp, settings.fontWeightStep, settings.fontLetterSpacingCentiEm, fontFamily) {
            femtoTypography(settings.fontBaseSizeSp, settings.fontWeightStep, settings.fontLetterSpacingCentiEm, fontFamily)
        }
    val density = LocalDensity.current
    // Only density is multiplied and fontScale is kept. Because sp also passes through density,
    // both dp and sp grow by the factor: a density of 2.0 with a factor of 1.25 becomes 2.5.
    val scaled = Density(density.density * settings.uiScale.factor, density.fontScale)
    CompositionLocalProvider(LocalDensity provides scaled) {
        MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
    }
}

/** Whether [mode] gives the dark theme; SYSTEM follows the platform. */
@Composable
internal fun isDarkTheme(mode: ThemeMode): Boolean =
    when (mode) {
        // SYSTEM reads the platform setting during composition, so the theme follows it when it
        // changes.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

/** The seed colour of [accent]; DYNAMIC (used where no wallpaper colours exist) is the blue one. */
internal fun accentSeedColor(accent: AccentColor): Color =
    when (accent) {
        // DYNAMIC shares the blue seed, so it has a concrete colour on devices without wallpaper
        // colours.
        AccentColor.DYNAMIC, AccentColor.BLUE -> Color(0xFF2F6FEB)
        AccentColor.TEAL -> Color(0xFF00897B)
        AccentColor.GREEN -> Color(0xFF2E7D32)
        AccentColor.AMBER -> Color(0xFFFFB300)
        AccentColor.ORANGE -> Color(0xFFF57C00)
        AccentColor.RED -> Color(0xFFD32F2F)
        AccentColor.VIOLET -> Color(0xFF7E57C2)
        AccentColor.PINK -> Color(0xFFD81B60)
    }

/** A Material colour scheme whose primary roles come from [seed]. */
private fun accentColorScheme(seed: Color, dark: Boolean): ColorScheme =
    if (dark) {
        // In the dark scheme the primary colour is the seed moved 35% toward white, and the
        // container is the seed moved halfway to black. The text colour on primary is black when
        // the primary's luminance is above 0.5 and white otherwise.
        val primary = lerp(seed, Color.White, 0.35f)
        darkColorScheme(
            primary = primary,
            onPrimary = if (primary.luminance() > 0.5f) Color.Black else Color.White,
            primaryContainer = lerp(seed, Color.Black, 0.5f),
            onPrimaryContainer = lerp(seed, Color.White, 0.8f),
            secondary = primary,
        )
    } else {
        // In the light scheme the seed itself is the primary colour, the container is the seed
        // moved 80% toward white, and the text on the container is the seed moved 60% toward
        // black.
        lightColorScheme(
            primary = seed,
            onPrimary = if (seed.luminance() > 0.5f) Color.Black else Color.White,
            primaryContainer = lerp(seed, Color.White, 0.8f),
            onPrimaryContainer = lerp(seed, Color.Black, 0.6f),
            secondary = seed,
        )
    }

/**
 * The Material type scale sized by [baseSizeSp] against the 16sp base, every weight moved by
 * [weightStep] hundreds, letter spacing set to [letterSpacingCentiEm] hundredths of an em when not 0.
 */
private fun femtoTypography(
    baseSizeSp: Int,
    weightStep: Int,
    letterSpacingCentiEm: Int,
    fontFamily: FontFamily?,
): Typography {
    // The scale is the chosen size divided by FemtoDimens.baseTextSize. A base of 16 with a
    // setting of 20 gives 1.25, so a 16sp style becomes 20sp and its line height grows by the same
    // ratio.
    val scale = baseSizeSp / FemtoDimens.baseTextSize.value
    // A missing weight counts as Normal (400), and each step adds 100, clamped to 100..900: a step
    // of 2 gives 600, and a step of -5 gives 100. A letter spacing of 5 gives 0.05em, and 0 keeps
    // the style's own spacing. A null family keeps the style's own family.
    fun TextStyle.adjusted(): TextStyle =
        copy(
            fontSize = fontSize * scale,
            lineHeight = lineHeight * scale,
            fontWeight = FontWeight(((fontWeight ?: FontWeight.Normal).weight + weightStep * 100).coerceIn(100, 900)),
            letterSpacing = if (letterSpacingCentiEm != 0) (letterSpacingCentiEm / 100f).em else letterSpacing,
            fontFamily = fontFamily ?: this.fontFamily,
        )
    // The defaults of the Material type scale are the starting point, and all fifteen roles pass
    // through the same adjustment.
    val base = Typography()
    return Typography(
        displayLarge = base.displayLarge.adjusted(),
        displayMedium = base.displayMedium.adjusted(),
        displaySmall = base.displaySmall.adjusted(),
        headlineLarge = base.headlineLarge.adjusted(),
        headlineMedium = base.headlineMedium.adjusted(),
        headlineSmall = base.headlineSmall.adjusted(),
        titleLarge = base.titleLarge.adjusted(),
        titleMedium = base.titleMedium.adjusted(),
        titleSmall = base.titleSmall.adjusted(),
        bodyLarge = base.bodyLarge.adjusted(),
        bodyMedium = base.bodyMedium.adjusted(),
        bodySmall = base.bodySmall.adjusted(),
        labelLarge = base.labelLarge.adjusted(),
        labelMedium = base.labelMedium.adjusted(),
        labelSmall = base.labelSmall.adjusted(),
    )
}
