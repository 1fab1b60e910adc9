package io.github.talrolix.femto.data.diagnostics

/** Nanoseconds in one minute. */
private const val NANOS_PER_MINUTE: Long = 60_000_000_000L
