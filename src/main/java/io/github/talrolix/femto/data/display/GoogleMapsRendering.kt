package io.github.talrolix.femto.data.display

/** Google Maps renderer preference. */
enum class GoogleMapsRendering { AUTO, RASTER, VECTOR }
