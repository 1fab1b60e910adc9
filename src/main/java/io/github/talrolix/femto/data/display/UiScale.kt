/*
 * Five UI scale steps whose factors rise by one sixth, from 4/6 (SMALL) through 1.0 (MEDIUM) to
 * 8/6 (LARGE).
 */
package io.github.talrolix.femto.data.display

enum class UiScale(val factor: Float) {
    SMALL(0.6666667f),
    COMPACT(0.8333333f),
    MEDIUM(1.0f),
    COMFORTABLE(1.1666666f),
    LARGE(1.3333334f),
}
