/*
 * Turns an optional Latin font and an optional CJK font into one Compose font family, with Latin
 * entries first, and falls back to the platform default when neither yields any entry. Static
 * fonts give one entry per stored weight file; variable fonts give nine entries on the same file,
 * each pinned to a weight.
 */
package io.github.talrolix.femto.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import io.github.talrolix.femto.data.fonts.CachedFont

/**
 * Builds a Compose [FontFamily] from cached downloaded fonts.
 * Returns [FontFamily.Default] if no fonts are cached.
 */
fun buildFontFamily(latin: CachedFont?, cjk: CachedFont?): FontFamily {
    val fonts = buildList {
        latin?.let { addAll(it.toFonts()) }
        // cjk is passed unwrapped because toFonts extends the nullable type and returns an empty
        // list for null.
        addAll(cjk.toFonts())
    }
    // Empty when both inputs are null or a static font has no weight files.
    return if (fonts.isEmpty()) {
        FontFamily.Default
    } else {
        FontFamily(fonts)
    }
}

/** Standard CSS font-weight axis sampled by [CachedFont.Variable] fonts. */
private val WeightAxis =
    listOf(
        FontWeight.Thin,
        FontWeight.ExtraLight,
        FontWeight.Light,
        FontWeight.Normal,
        FontWeight.Medium,
        FontWeight.SemiBold,
        FontWeight.Bold,
        FontWeight.ExtraBold,
        FontWeight.Black,
    )

/**
 * For a variable font, Bold becomes weight 700 with the wght axis set to 700.
 */
private fun CachedFont?.toFonts(): List<Font> =
    when (this) {
        null -> emptyList()

        is CachedFont.Static ->
            fileByWeight.map { (weight, file) ->
                Font(file = file, weight = FontWeight(weight))
            }

        is CachedFont.Variable ->
            WeightAxis.map { fontWeight ->
                Font(
                    file = file,
                    weight = fontWeight,
                    style = FontStyle.Normal,
                    variationSettings = FontVariation.Settings(FontVariation.weight(fontWeight.weight)),
                )
            }
    }
