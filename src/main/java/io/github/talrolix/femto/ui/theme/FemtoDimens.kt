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
    val MinTouchTarget: Dp = 64.dp

    // ── Type ladder ─────────────────────────────────────────────────────────
    //
    // Every step is a multiple of the 16sp base size.

    /** Base size the type ladder is multiplied from. */
    val BaseTextSize: TextUnit = 16.sp

    /**
     * Steps below the base scale down from it: 16sp × 0.5 = 8sp, 16sp × 0.75 = 12sp.
     */
    val TextXs: TextUnit = BaseTextSize * 0.5f // 8sp
    val TextSm: TextUnit = BaseTextSize * 0.75f // 12sp
    val TextMd: TextUnit = BaseTextSize // 16sp

    /**
     * Steps above the base multiply from TextMd, which equals the base, so changing BaseTextSize
     * rescales the whole ladder: 16sp × 1.25 = 20sp.
     */
    val TextLg: TextUnit = TextMd * 1.25f // 20sp
    val TextXl: TextUnit = TextMd * 1.5f // 24sp
    val Text2Xl: TextUnit = TextMd * 1.75f // 28sp
    val Text3Xl: TextUnit = TextMd * 2.0f // 32sp
    val Text4Xl: TextUnit = TextMd * 2.5f // 40sp
    val Text5Xl: TextUnit = TextMd * 3.0f // 48sp
    val Text6Xl: TextUnit = TextMd * 3.5f // 56sp
    /**
     * The ratio jumps from 3.5 to 4.5 here, skipping 64sp.
     */
    val Text7Xl: TextUnit = TextMd * 4.5f // 72sp
    /**
     * Largest step on the ladder: 16sp × 6.0 = 96sp.
     */
    val Text8Xl: TextUnit = TextMd * 6.0f // 96sp

    // ── Aliases ─────────────────────────────────────────────────────────────
    //
    // Screens reference these names so future visual tweaks flow through one
    // place without rewriting call-sites.

    /** Floor for any readable text. Equal to [TextMd]. */
    val MinBodyTextSize: TextUnit = TextMd

    /** Text on glance items. Equal to [TextSm]. */
    val GlanceTextSize: TextUnit = TextSm

    /** Numeric readouts. Equal to [MinBodyTextSize]. */
    val GlanceMetricSize: TextUnit = MinBodyTextSize

    // ── Structural spacing ──────────────────────────────────────────────────

    /** Outer padding applied to top-level screen content. */
    val ScreenPadding: Dp = 24.dp

    /** Horizontal gutter between adjacent grid / pager slots. */
    val GridGutter: Dp = 16.dp

    /** Diameter of the icon bubble in list-row leading slots. */
    val IndexBubbleSize: Dp = 72.dp

    /** Size of hero icons. */
    val HeroIconSize: Dp = 36.dp

    /** Small icon paired with body text on glance cards / list rows. */
    val InlineIconSize: Dp = 20.dp

    /** Width of the vertical color bar at the leading edge of calendar rows. */
    val CalendarBarWidth: Dp = 3.dp

    /** Gap between the color bar and the time text on calendar rows. */
    val CalendarBarGap: Dp = 4.dp

    /** Calendar-row leading gutter: bar + gap recesses the time text uniformly. */
    val CalendarBarGutter: Dp = CalendarBarWidth + CalendarBarGap

    /** Thickness of the bottom action dock. */
    val DockThickness: Dp = 64.dp

    // ── Music screen ────────────────────────────────────────────────────────

    /** Square side of the album-art tile on the Music screen. */
    val MusicArtSize: Dp = 140.dp

    /** Minimum width of the meta column on Music playback screens. */
    val MusicMetaMinWidth: Dp = 150.dp

    /** Touch-target dimension of prev / next chip buttons. */
    val MusicTransportButton: Dp = 64.dp

    /** Touch-target dimension of the larger play / pause button. */
    val MusicPlayButton: Dp = 72.dp

    /** Horizontal gap between transport buttons. */
    val MusicTransportGap: Dp = 24.dp

    /** Horizontal gap between transport buttons inside Now Playing panels. */
    val NowPlayingPanelTransportGap: Dp = 12.dp

    /** Maximum edge length of the now-playing artwork tile. */
    val NowPlayingArtMax: Dp = 320.dp

    /** Horizontal inset on the spectrum bars. */
    val SpectrumHorizontalInset: Dp = 40.dp

    // ── HUD overlays ─────────────────────────────────────────────────────────

    /** Horizontal padding inside speed / volume overlays. */
    val OverlayPaddingHorizontal: Dp = 16.dp

    /** Vertical padding inside speed / volume overlays. */
    val OverlayPaddingVertical: Dp = 6.dp

    /** Maximum width of the speed / volume HUD overlays. */
    val SpeedOverlayMaxWidth: Dp = 440.dp

    // ── Dock ─────────────────────────────────────────────────────────────────

    /** Cap on the nav cluster's total width in the dock. */
    val DockNavClusterMaxWidth: Dp = 760.dp

    /** External margin pushing dock buttons inward. */
    val DockButtonMargin: Dp = 16.dp

    // ── Weather ──────────────────────────────────────────────────────────────

    /** Weather glyph sizes. */
    val WeatherGlyphLarge: Dp = 20.dp

    /**
     * The hero glyph is more than twice the large glyph, 44dp against 20dp.
     */
    val WeatherGlyphHero: Dp = 44.dp

    /**
     * The small glyph is only 2dp below the large one.
     */
    val WeatherGlyphSmall: Dp = 18.dp

    /** Height of the temperature trend curve on the weather detail screen. */
    val WeatherCurveHeight: Dp = 140.dp

    /** Gap between adjacent forecast chips. */
    val ForecastChipGap: Dp = 4.dp

    // ── Big-number clock treatment ──────────────────────────────────────────

    /** Clock / big-number hero font size — equal to [Text6Xl]. */
    val BigNumberFontSize: TextUnit = Text6Xl

    // ── Card padding + inner spacing ────────────────────────────────────────

    /** Outer card padding. */
    val CardPadding: Dp = 14.dp

    /** Vertical gap between hero / body / meta sections inside a card. */
    val CardSectionGap: Dp = 10.dp

    /** Compact card padding for tight multi-card screens. */
    val CardPaddingCompact: Dp = 14.dp

    /**
     * The compact variant saves space only on this gap, 8dp against 10dp, because compact card
     * padding equals the regular 14dp.
     */
    val CardSectionGapCompact: Dp = 8.dp

    // ── Divider / decoration ────────────────────────────────────────────────

    /** Stroke alpha for soft dividers / chip outlines. */
    val DividerAlpha: Float = 0.5f

    // ── Sheet sizing ─────────────────────────────────────────────────────────

    /** Settings drawer occupies this fraction of widget-panel height. */
    val DrawerSheetHeightFraction: Float = 0.72f

    /** Font picker sheet height as a fraction of the panel height. */
    val FontPickerSheetHeightFraction: Float = 0.92f

    /** Settings sheet height as a fraction of the panel height. */
    val SettingsSheetHeightFraction: Float = 0.92f

    /**
     * Now-playing queue bottom-sheet maximum height as a fraction of the
     * widget-panel height.
     */
    val NowPlayingQueueHeightFraction: Float = 0.30f
}
