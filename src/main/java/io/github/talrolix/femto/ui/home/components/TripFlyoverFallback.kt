package io.github.talrolix.femto.ui.home.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import io.github.talrolix.femto.data.location.TripScenePalette
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/** Orbit speed of the camera around the trip, radians per second. */
private const val ORBIT_RADIANS_PER_SECOND = 0.12f

/** Horizontal distance of the eye from the scene's centre, in scene units. */
private const val ORBIT_RADIUS = 2.4f

/** Height of the eye above the ground, in scene units. */
private const val EYE_HEIGHT = 1.3f

/** Grid lines each side of the centre, spanning the trip's -1..1 ground. */
private const val GRID_STEPS = 4

/** Every this many fixes the revealed track drops a line to the ground. */
private const val DROP_LINE_EVERY = 8

/**
 * The project's own flyover renderer, used where the Vulkan one is not: draws on a Canvas through
 * [Camera] the ground grid, the whole route faint, the route revealed up to [progress] (0..1) with
 * lines dropped to the ground, and a marker at its head; the eye orbits the trip with [elapsed]
 * seconds. [wireframe] holds x, y, z per fix.
 */
@Composable
internal fun TripFlyoverFallback(
    wireframe: FloatArray,
    progress: Float,
    elapsed: Float,
    palette: TripScenePalette,
    modifier: Modifier = Modifier,
) {
    // One Projected is reused for every point in every frame. project copies its fields into an
    // Offset before the next call overwrites them.
    val out = remember { Projected() }
    Canvas(modifier.fillMaxSize()) {
        // A trailing incomplete triple is ignored. Nothing is drawn with no fixes or an empty
        // canvas, which would make the aspect ratio divide by zero.
        val count = wireframe.size / 3
        if (count == 0 || size.width <= 0f || size.height <= 0f) return@Canvas
        val angle = elapsed * ORBIT_RADIANS_PER_SECOND
        // The eye circles at radius 2.4 and height 1.3; one orbit takes 2π / 0.12 ≈ 52 s.
        val camera = Camera(cos(angle) * ORBIT_RADIUS, EYE_HEIGHT, sin(angle) * ORBIT_RADIUS, size.width / size.height)
        // Null where Camera.project rejects the point; callers skip or break lines there.
        val project = { x: Float, y: Float, z: Float ->
            if (camera.project(x, y, z, size.width, size.height, out)) Offset(out.x, out.y) else null
        }

        val grid = Color(palette.grid)
        for (i in -GRID_STEPS..GRID_STEPS) {
            // With 4 steps, t runs −1, −0.75 … 1, giving nine lines in each direction.
            val t = i.toFloat() / GRID_STEPS
            segment(project(t, 0f, -1f), project(t, 0f, 1f), grid, 1.dp.toPx())
            segment(project(-1f, 0f, t), project(1f, 0f, t), grid, 1.dp.toPx())
        }

        // last = count − 1 leaves no following fix, so the 1f fraction adds nothing and this is
        // the whole route.
        drawPath(trackPath(wireframe, count - 1, 1f, project), Color(palette.trackFaded), style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))

        // The head lies between two fixes; the revealed track ends exactly there.
        val head = progress.coerceIn(0f, 1f) * (count - 1)
        // Example: progress 0.55 over 11 fixes gives head 5.5, whole 5, fraction 0.5. At progress
        // 1, whole is the last fix and fraction is 0.
        val whole = floor(head).toInt()
        val fraction = head - whole
        val track = Color(palette.track)
        // Drop lines stand at fixes 0, 8, 16 … up to the last fully revealed fix.
        for (i in 0..whole step DROP_LINE_EVERY) {
            segment(project(x(wireframe, i), y(wireframe, i), z(wireframe, i)), project(x(wireframe, i), 0f, z(wireframe, i)), track.copy(alpha = 0.35f), 1.dp.toPx())
        }
        drawPath(trackPath(wireframe, whole, fraction, project), track, style = Stroke(3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))

        // Clamped, so at the final fix the marker interpolates to itself instead of indexing past
        // the array.
        val next = (whole + 1).coerceAtMost(count - 1)
        project(
            lerp(x(wireframe, whole), x(wireframe, next), fraction),
            lerp(y(wireframe, whole), y(wireframe, next), fraction),
            lerp(z(wireframe, whole), z(wireframe, next), fraction),
        )?.let { drawCircle(Color(palette.marker), radius = 6.dp.toPx(), center = it) }
    }
}

/** The route through fixes 0..[last], then [fraction] of the way on to the next fix; a fix behind the eye breaks it. */
private fun trackPath(
    wireframe: FloatArray,
    last: Int,
    fraction: Float,
    project: (Float, Float, Float) -> Offset?,
): Path {
    val path = Path()
    var drawing = false
    val count = wireframe.size / 3
    // A fix rejected by project ends the current run; the next visible fix starts a new one,
    // leaving a gap instead of a wrong line.
    for (i in 0..last) {
        val p = project(x(wireframe, i), y(wireframe, i), z(wireframe, i))
        drawing = lineTo(path, p, drawing)
    }
    // The partial step is drawn only when a following fix exists.
    if (fraction > 0f && last + 1 < count) {
        val next = last + 1
        val p =
            project(
                lerp(x(wireframe, last), x(wireframe, next), fraction),
                lerp(y(wireframe, last), y(wireframe, next), fraction),
                lerp(z(wireframe, last), z(wireframe, next), fraction),
            )
        lineTo(path, p, drawing)
    }
    return path
}

/** Extends [path] to [p] (starting it when not [drawing]); returns whether the path goes on. */
private fun lineTo(
    path: Path,
    p: Offset?,
    drawing: Boolean,
): Boolean {
    // Null leaves the path as is and returns false, so the next point moves rather than bridging
    // the gap.
    if (p == null) return false
    if (drawing) path.lineTo(p.x, p.y) else path.moveTo(p.x, p.y)
    return true
}

private fun DrawScope.segment(
    a: Offset?,
    b: Offset?,
    color: Color,
    width: Float,
) {
    if (a != null && b != null) drawLine(color, a, b, strokeWidth = width)
}

/**
 * Fix i occupies indices 3i, 3i + 1 and 3i + 2.
 */
private fun x(
    wireframe: FloatArray,
    i: Int,
): Float = wireframe[i * 3]

private fun y(
    wireframe: FloatArray,
    i: Int,
): Float = wireframe[i * 3 + 1]

private fun z(
    wireframe: FloatArray,
    i: Int,
): Float = wireframe[i * 3 + 2]

private fun lerp(
    a: Float,
    b: Float,
    t: Float,
): Float = a + (b - a) * t
