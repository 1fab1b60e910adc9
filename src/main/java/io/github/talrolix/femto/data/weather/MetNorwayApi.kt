package io.github.talrolix.femto.data.weather

import java.util.Locale

private const val TAG = "MetNorwayApi"

/**
 * Path of the complete variant of the location forecast endpoint.
 */
private const val FORECAST_PATH = "/weatherapi/locationforecast/2.0/complete"

/** Formats a coordinate to four decimal places without grouping or locale digits. */
private fun coordinate(value: Double): String = String.format(Locale.ROOT, "%.4f", value)
