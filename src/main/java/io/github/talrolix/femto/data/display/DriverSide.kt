package io.github.talrolix.femto.data.display

/** Which side of the car the driver sits on. */
enum class DriverSide {
    /**
     * Constants are listed RIGHT before LEFT; reordering changes any ordinal-based value.
     */
    RIGHT,
    LEFT,
}
