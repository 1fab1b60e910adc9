package io.github.talrolix.femto.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Single source of truth for the app's spacing and type sizes.
 *
 * Screens reference these constants instead of literal `dp` / `sp` values,
 * so future adjustments propagate from one place.
 */
object FemtoDimens {
    // ── Touch target ────────────────────────────────────────────────────────

    /** Minimum touch-target dimension. */
    val minTouchTarget: Dp = 64.dp

    // ── Type ladder ─────────────────────────────────────────────────────────
    //
    // Every step is a multiple of the 16sp base size.

    /** Base size the type ladder is multiplied from. */
    val baseTextSize: TextUnit = 16.sp

    /**
     * Steps below the base scale down from it: 16sp × 0.5 = 8sp, 16sp × 0.75 = 12sp.
     */
    val textXs: TextUnit = baseTextSize * 0.5f // 8sp
    val textSm: TextUnit = baseTextSize * 0.75f // 12sp
    val textMd: TextUnit = baseTextSize // 16sp

    /**
     * Steps above the base multiply from textMd, which equals the base, so changing baseTextSize
     * rescales the whole ladder: 16sp × 1.25 = 20sp.
     */
    val textLg: TextUnit = textMd * 1.25f // 20sp
    val textXl: TextUnit = textMd * 1.5f // 24sp
    val text2Xl: TextUnit = textMd * 1.75f // 28sp
    val text3Xl: TextUnit = textMd * 2.0f // 32sp
    val text4Xl: TextUnit = textMd * 2.5f // 40sp
    val text5Xl: TextUnit = textMd * 3.0f // 48sp
    val text6Xl: TextUnit = textMd * 3.5f // 56sp
    /**
     * The ratio jumps from 3.5 to 4.5 here, skipping 64sp.
     */
    val text7Xl: TextUnit = textMd * 4.5f // 72sp
    /**
     * Largest step on the ladder: 16sp × 6.0 = 96sp.
     */
    val text8Xl: TextUnit = textMd * 6.0f // 96sp

    // ── Aliases ─────────────────────────────────────────────────────────────
    //
    // Screens reference these names so future visual tweaks flow through one
    // place without rewriting call-sites.

    /** Floor for any readable text. Equal to [textMd]. */
    val minBodyTextSize: TextUnit = textMd

    /** Text on glance items. Equal to [textSm]. */
    val glanceTextSize: TextUnit = textSm

    /** Numeric readouts. Equal to [minBodyTextSize]. */
    val glanceMetricSize: TextUnit = minBodyTextSize

    // ── Structural spacing ──────────────────────────────────────────────────

    /** Outer padding applied to top-level screen content. */
    val screenPadding: Dp = 24.dp

    /** Horizontal gutter between adjacent grid / pager slots. */
    val gridGutter: Dp = 16.dp

    /** Diameter of the icon bubble in list-row leading slots. */
    val indexBubbleSize: Dp = 72.dp

    /** Size of hero icons. */
    val heroIconSize: Dp = 36.dp

    /** Small icon paired with body text on glance cards / list rows. */
    val inlineIconSize: Dp = 20.dp

    /** Width of the vertical color bar at the leading edge of calendar rows. */
    val calendarBarWidth: Dp = 3.dp

    /** Gap between the color bar and the time text on calendar rows. */
    val calendarBarGap: Dp = 4.dp

    /** Calendar-row leading gutter: bar + gap recesses the time text uniformly. */
    val calendarBarGutter: Dp = calendarBarWidth + calendarBarGap

    /** Thickness of the bottom action dock. */
    val dockThickness: Dp = 64.dp

    // ── Music screen ────────────────────────────────────────────────────────

    /** Square side of the album-art tile on the Music screen. */
    val musicArtSize: Dp = 140.dp

    /** Minimum width of the meta column on Music playback screens. */
    val musicMetaMinWidth: Dp = 150.dp

    /** Touch-target dimension of prev / next chip buttons. */
    val musicTransportButton: Dp = 64.dp

    /** Touch-target dimension of the larger play / pause button. */
    val musicPlayButton: Dp = 72.dp

    /** Horizontal gap between transport buttons. */
    val musicTransportGap: Dp = 24.dp

    /** Horizontal gap between transport buttons inside Now Playing panels. */
    val nowPlayingPanelTransportGap: Dp = 12.dp

    /** Maximum edge length of the now-playing artwork tile. */
    val nowPlayingArtMax: Dp = 320.dp

    /** Horizontal inset on the spectrum bars. */
    val spectrumHorizontalInset: Dp = 40.dp

    // ── HUD overlays ─────────────────────────────────────────────────────────

    /** Horizontal padding inside speed / volume overlays. */
    val overlayPaddingHorizontal: Dp = 16.dp

    /** Vertical padding inside speed / volume overlays. */
    val overlayPaddingVertical: Dp = 6.dp

    /** Maximum width of the speed / volume HUD overlays. */
    val speedOverlayMaxWidth: Dp = 440.dp

    // ── Dock ─────────────────────────────────────────────────────────────────

    /** Cap on the nav cluster's total width in the dock. */
    val dockNavClusterMaxWidth: Dp = 760.dp

    /** External margin pushing dock buttons inward. */
    val dockButtonMargin: Dp = 16.dp

    // ── Weather ──────────────────────────────────────────────────────────────

    /** Weather glyph sizes. */
    val weatherGlyphLarge: Dp = 20.dp

    /**
     * The hero glyph is more than twice the large glyph, 44dp against 20dp.
     */
    val weatherGlyphHero: Dp = 44.dp

    /**
     * The small glyph is only 2dp below the large one.
     */
    val weatherGlyphSmall: Dp = 18.dp

    /** Height of the temperature trend curve on the weather detail screen. */
    val weatherCurveHeight: Dp = 140.dp

    /** Gap between adjacent forecast chips. */
    val forecastChipGap: Dp = 4.dp

    // ── Big-number clock treatment ──────────────────────────────────────────

    /** Clock / big-number hero font size — equal to [text6Xl]. */
    val bigNumberFontSize: TextUnit = text6Xl

    // ── Card padding + inner spacing ────────────────────────────────────────

    /** Outer card padding. */
    val cardPadding: Dp = 14.dp

    /** Vertical gap between hero / body / meta sections inside a card. */
    val cardSectionGap: Dp = 10.dp

    /** Compact card padding for tight multi-card screens. */
    val cardPaddingCompact: Dp = 14.dp

    /**
     * The compact variant saves space only on this gap, 8dp against 10dp, because compact card
     * padding equals the regular 14dp.
     */
    val cardSectionGapCompact: Dp = 8.dp

    // ── Divider / decoration ────────────────────────────────────────────────

    /** Stroke alpha for soft dividers / chip outlines. */
    val dividerAlpha: Float = 0.5f

    // ── Sheet sizing ─────────────────────────────────────────────────────────

    /** Settings drawer occupies this fraction of widget-panel height. */
    val drawerSheetHeightFraction: Float = 0.72f

    /** Font picker sheet height as a fraction of the panel height. */
    val fontPickerSheetHeightFraction: Float = 0.92f

    /** Settings sheet height as a fraction of the panel height. */
    val settingsSheetHeightFraction: Float = 0.92f

    /**
     * Now-playing queue bottom-sheet maximum height as a fraction of the
     * widget-panel height.
     */
    val nowPlayingQueueHeightFraction: Float = 0.30f
}
