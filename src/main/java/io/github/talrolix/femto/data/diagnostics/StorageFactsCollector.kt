package io.github.talrolix.femto.data.diagnostics

/**
 * Binary megabyte: dividing a byte count by this gives MB, so 1048576 bytes is 1 MB.
 */
private const val BYTES_PER_MB = 1024L * 1024L
private const val LOW_DATA_FREE_MB = 200L
