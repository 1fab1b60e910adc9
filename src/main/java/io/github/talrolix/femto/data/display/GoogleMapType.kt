package io.github.talrolix.femto.data.display

/** Google Maps base map type. */
enum class GoogleMapType { ROADMAP, SATELLITE, HYBRID, TERRAIN }
