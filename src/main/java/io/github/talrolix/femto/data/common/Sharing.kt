package io.github.talrolix.femto.data.common

import kotlinx.coroutines.flow.SharingStarted

/**
 * Shares while the UI collects, and keeps the upstream 5 s after the last collector leaves, so a
 * configuration change does not restart it.
 */
val whileUiSubscribed: SharingStarted = SharingStarted.WhileSubscribed(stopTimeoutMillis = 5_000)
