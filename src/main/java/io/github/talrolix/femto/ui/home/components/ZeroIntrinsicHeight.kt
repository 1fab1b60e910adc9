package io.github.talrolix.femto.ui.home.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

/**
 * Lays out [content] as given but reports no intrinsic height, so a parent sized by its
 * children's intrinsic heights ignores it and [content] fits the height the others set.
 */
@Composable
internal fun ZeroIntrinsicHeight(content: @Composable () -> Unit) {
    // Uses one shared policy object, so the layout has no per-call state.
    Layout(content = content, measurePolicy = ZeroIntrinsicHeightPolicy)
}

/** Stacks the children at the top start and answers 0 for both intrinsic heights. */
private object ZeroIntrinsicHeightPolicy : MeasurePolicy {
    /**
     * Measures every child with the parent's constraints and places none of them apart.
     */
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Children are not given any intrinsic height of their own, so they fit whatever height
        // the parent's constraints allow.
        val placeables = measurables.map { it.measure(constraints) }
        // The size is the largest child's, clamped to the constraints; with no children it is the
        // minimum size allowed.
        return layout(
            constraints.constrainWidth(placeables.maxOfOrNull { it.width } ?: 0),
            constraints.constrainHeight(placeables.maxOfOrNull { it.height } ?: 0),
        ) { placeables.forEach { it.placeRelative(0, 0) } }
    }

    /**
     * Both intrinsic heights answer 0, whatever the children hold.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = 0

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = 0
}
