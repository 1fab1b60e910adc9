/*
 * Renders a home-screen card from a nullable CalendarSnapshot. A null snapshot shows nothing
 * inside the card, missing calendar access or a failed query shows a centered hint, and otherwise
 * it shows an animated date heading above a scrollable list of day rows. CalendarCard picks the
 * state, CalendarContent builds the heading and walks visibleDays, and DayRow draws a date badge
 * plus either a placeholder or one EventRow per event. The whole content column is a single click
 * target calling onExpand, and no nested row adds its own click handler. Events are labeled by
 * clockTimeFormatter(is24Hour), or by the all-day string when they have no time.
 */
package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.rememberHazeState

import io.github.talrolix.femto.R
import io.github.talrolix.femto.data.calendar.CalendarSnapshot
import io.github.talrolix.femto.data.calendar.DayCell
import io.github.talrolix.femto.data.display.MotionTier
import io.github.talrolix.femto.ui.theme.FemtoDimens
import io.github.talrolix.femto.ui.theme.FemtoTheme
import io.github.talrolix.femto.ui.theme.FitText
import io.github.talrolix.femto.ui.theme.Motion
import io.github.talrolix.femto.ui.theme.PreviewLightDark
import io.github.talrolix.femto.ui.theme.PreviewTextStress
import io.github.talrolix.femto.ui.theme.bigNumber
import io.github.talrolix.femto.ui.theme.calendarWeekday
import io.github.talrolix.femto.ui.theme.eyebrowTight
import io.github.talrolix.femto.ui.theme.glanceBody
import io.github.talrolix.femto.ui.theme.glanceCaption
import io.github.talrolix.femto.ui.theme.glanceMetric
import io.github.talrolix.femto.ui.theme.normalWeight
import io.github.talrolix.femto.ui.theme.sectionLabel
import io.github.talrolix.femto.ui.theme.singleLineBox

/**
 * Card showing today's date heading and the visible days with their events.
 * Tapping the content invokes [onExpand].
 */
@Composable
fun CalendarCard(
    snapshot: CalendarSnapshot?,
    is24Hour: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
    hazeState: HazeState = rememberHazeState(),
    glassConfig: GlassConfig = GlassConfig(),
    motionTier: MotionTier = MotionTier.STANDARD,
) {
    // The Surface paints no fill of its own (Color.Transparent), so the card's look comes from
    // glassChrome, which gets the same large shape as the Surface.
    Surface(
        modifier = modifier.glassChrome(MaterialTheme.shapes.large, hazeState, glassConfig),
        shape = MaterialTheme.shapes.large,
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Branch order matters: when access is denied, the permission hint wins even if
            // queryFailed is also set. A null snapshot leaves only the empty card chrome.
            when {
                snapshot == null -> Unit
                !snapshot.hasCalendarAccess -> CenteredHint(stringResource(R.string.calendar_permission_denied))
                snapshot.queryFailed -> CenteredHint(stringResource(R.string.calendar_query_failed))
                else -> CalendarContent(snapshot, is24Hour, motionTier, onExpand)
            }
        }
    }
}

@Composable
private fun CalendarContent(
    snapshot: CalendarSnapshot,
    is24Hour: Boolean,
    tier: MotionTier,
    onExpand: () -> Unit,
) {
    // The label is read here because stringResource is composable and cannot be called inside the
    // non-composable semantics block below.
    val expandLabel = stringResource(R.string.calendar_expand)
    val scrollState = rememberScrollState()
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .clickable { onExpand() }
                .semantics { contentDescription = expandLabel }
                .padding(FemtoDimens.cardPaddingCompact),
        verticalArrangement = Arrangement.spacedBy(FemtoDimens.cardSectionGapCompact),
    ) {
        // The crossfade targets a CalendarHead built from today's day, weekday and month label, so
        // the heading animates when that target changes, at the pace set by the motion tier.
        Motion.ContentCrossfade(
            targetState =
                CalendarHead(
                    day = snapshot.today.dayOfMonth,
                    weekday = snapshot.weekday,
                    month = snapshot.monthLabel,
                ),
            tier = tier,
            label = "calendarHead",
        ) { head -> Head(head) }
        // Keyed on snapshot, so visibleDays is read again only when a different snapshot arrives,
        // not on every recomposition.
        val days = remember(snapshot) { snapshot.visibleDays }
        // weight(1f) gives the day list whatever height the heading leaves. verticalScroll lets
        // extra days scroll inside the card instead of growing it, while taps still reach the
        // parent's onExpand.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each cell is compared with snapshot.today to decide its highlight, and one
            // multipleCalendarsVisible flag decides color bars for every row.
            days.forEach { cell ->
                DayRow(
                    cell = cell,
                    isToday = cell.date == snapshot.today,
                    is24Hour = is24Hour,
                    showColorBars = snapshot.multipleCalendarsVisible,
                )
            }
        }
    }
}

@Composable
private fun Head(head: CalendarHead) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // dayStyle also sizes the weekday and month column through singleLineBox, so that column
        // is bound to the big number's single-line box.
        val dayStyle = bigNumber(MaterialTheme.typography, FemtoDimens.text4Xl, MaterialTheme.typography.normalWeight)
        Text(
            text = head.day.toString(),
            modifier = Modifier.singleLineBox(dayStyle),
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            style = dayStyle,
        )
        Column(
            modifier = Modifier.singleLineBox(dayStyle),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FitText(
                text = head.weekday,
                style = calendarWeekday(MaterialTheme.typography, FemtoDimens.minBodyTextSize),
                color = MaterialTheme.colorScheme.onSurface,
                maxTextSize = FemtoDimens.glanceTextSize,
            )
            // The month is uppercased only here, at display time, and is cut to one line with an
            // ellipsis if it is too long.
            Text(
                text = head.month.uppercase(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = eyebrowTight(MaterialTheme.typography),
            )
        }
    }
}

@Composable
private fun DayRow(
    cell: DayCell,
    isToday: Boolean,
    is24Hour: Boolean,
    showColorBars: Boolean,
) {
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The badge column is a fixed 28dp wide. For today, clip comes before background so the
        // 12% primary tint follows the small shape, and padding comes after so the tint also
        // covers the 2dp vertical inset.
        val badgeShape = MaterialTheme.shapes.small
        Column(
            modifier =
                Modifier
                    .width(28.dp)
                    .then(
                        if (isToday) {
                            Modifier
                                .clip(badgeShape)
                                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                        } else {
                            Modifier
                        },
                    ).padding(vertical = 2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            FitText(
                text = cell.weekdayLetter.uppercase(),
                style = sectionLabel(MaterialTheme.typography, 12),
                color = if (isToday) MaterialTheme.colorScheme.primary else secondary,
                maxTextSize = FemtoDimens.textXs,
            )
            // softWrap is false and lineHeight is overridden to 18sp, so a two-digit day stays on
            // one compact line inside the narrow badge.
            Text(
                text = cell.date.dayOfMonth.toString(),
                color = if (isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                maxLines = 1,
                style = glanceMetric(MaterialTheme.typography).copy(lineHeight = 18.sp),
            )
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // An empty event list still gets a row, with a placeholder drawn at half the secondary
            // color's alpha.
            if (cell.events.isEmpty()) {
                Text(
                    text = stringResource(R.string.calendar_no_events),
                    color = secondary.copy(alpha = 0.5f),
                    maxLines = 1,
                    style = glanceBody(MaterialTheme.typography),
                )
            } else {
                // When an event's time is null, the all-day string is used. Otherwise the time is
                // formatted by clockTimeFormatter, chosen by is24Hour for each event.
                cell.events.forEach { event ->
                    EventRow(
                        timeLabel = event.time?.format(clockTimeFormatter(is24Hour)) ?: stringResource(R.string.calendar_all_day),
                        title = event.title,
                        argbColor = event.color,
                        showCalendarColor = showColorBars,
                    )
                }
            }
        }
    }
}

@Composable
private fun EventRow(
    timeLabel: String,
    title: String,
    argbColor: Int,
    showCalendarColor: Boolean,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // While color bars are shown, the time label is indented by calendarBarGutter, keeping it
        // in step with the title below, which the bar and calendarBarGap push to the right.
        Text(
            text = timeLabel,
            modifier = if (showCalendarColor) Modifier.padding(start = FemtoDimens.calendarBarGutter) else Modifier,
            color = MaterialTheme.colorScheme.onSurface,
            softWrap = false,
            maxLines = 1,
            style = glanceCaption(MaterialTheme.typography, lineHeight = 18.sp),
        )
        // IntrinsicSize.Min sizes the row to its content, so the bar's fillMaxHeight stretches to
        // the title's height (one or two lines) instead of expanding the row.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(FemtoDimens.calendarBarGap),
            verticalAlignment = Alignment.Top,
        ) {
            if (showCalendarColor) {
                // The event's raw ARGB int is handed straight to CalendarColorBar.
                CalendarColorBar(color = argbColor, modifier = Modifier.fillMaxHeight())
            }
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = glanceBody(MaterialTheme.typography),
            )
        }
    }
}

@Composable
private fun CenteredHint(text: String) {
    // The hint is centered across the whole card, since the column fills the Box that holds it.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * The preview uses PreviewCalendarSnapshot in 24-hour mode with a no-op expand action, leaving
 * haze, glass and motion at their defaults.
 */
@PreviewLightDark
@PreviewTextStress
@Composable
private fun CalendarCardPreview() {
    FemtoTheme {
        CalendarCard(snapshot = PreviewCalendarSnapshot, is24Hour = true, onExpand = {})
    }
}
