/*
 * Builds a look-at view matrix once, from the given eye toward a fixed point just above the
 * origin. It then projects world points to pixel coordinates by a perspective divide. The
 * constructor fills view, and project reads it back and writes into a caller-supplied Projected,
 * so one instance can be reused.
 */
package io.github.talrolix.femto.ui.home.components

import kotlin.math.sqrt
import kotlin.math.tan

/** A tiny pinhole camera (column-major 3×4 view matrix). */
internal class Camera(eyeX: Float, eyeY: Float, eyeZ: Float, private val aspect: Float) {
    // Vertical FOV ≈ 45°.
    private val focalLength = 1f / tan(0.785f * 0.5f)

    /**
     * Entries 0–8 are rotation columns (right, up, negated forward), and 9–11 are the translation.
     */
    private val view: FloatArray

    init {
        val targetX = 0f
        val targetY = 0.12f
        val targetZ = 0f
        // forward = normalize(target - eye)
        var fx = targetX - eyeX
        var fy = targetY - eyeY
        var fz = targetZ - eyeZ
        // The clamp avoids dividing by zero when the eye sits on the target.
        val forwardLength = sqrt(fx * fx + fy * fy + fz * fz).coerceAtLeast(1e-6f)
        fx /= forwardLength
        fy /= forwardLength
        fz /= forwardLength
        // right = normalize(cross(up, forward)), up = (0,1,0)
        var rx = -fz
        val ry = 0f
        var rz = fx
        val rightLength = sqrt(rx * rx + ry * ry + rz * rz).coerceAtLeast(1e-6f)
        rx /= rightLength
        rz /= rightLength
        // up' = cross(right, forward)
        val ux = ry * fz - rz * fy
        val uy = rz * fx - rx * fz
        val uz = rx * fy - ry * fx
        view = floatArrayOf(
            rx, ux, -fx,
            ry, uy, -fy,
            rz, uz, -fz,
            -(rx * eyeX + ry * eyeY + rz * eyeZ),
            -(ux * eyeX + uy * eyeY + uz * eyeZ),
            fx * eyeX + fy * eyeY + fz * eyeZ,
        )
    }

    /**
     * Projects a world point to screen coordinates.
     * Returns `false` for anything at or behind the near plane.
     */
    fun project(x: Float, y: Float, z: Float, width: Float, height: Float, out: Projected): Boolean {
        val cameraX = view[0] * x + view[3] * y + view[6] * z + view[9]
        val cameraY = view[1] * x + view[4] * y + view[7] * z + view[10]
        val depth = -(view[2] * x + view[5] * y + view[8] * z + view[11])
        // Rejected points leave out unchanged.
        if (depth <= 0.02f) return false
        // A point on the view axis has cameraX 0, so x lands at width/2.
        out.x = (focalLength / aspect * cameraX / depth * 0.5f + 0.5f) * width
        // Negated because screen y grows downward.
        out.y = (-focalLength * cameraY / depth * 0.5f + 0.5f) * height
        out.depth = depth
        return true
    }
}
