package io.github.talrolix.femto.data.location

/** Whether the vehicle is moving, as the fixes tell. */
enum class VehicleMotion { MOVING, STOPPED, UNKNOWN }

fun currentOrUnknown(motion: VehicleMotion?): VehicleMotion = motion ?: VehicleMotion.UNKNOWN
