package io.github.talrolix.femto.data.display

/** Map backend selector (OpenStreetMap or Google Maps). */
enum class MapBackend { OSM, GOOGLEMAPS }
