package io.github.talrolix.femto.ui.home

import io.github.talrolix.femto.data.update.UpdateManifest
import io.github.talrolix.femto.data.update.UpdateState

/**
 * Only the log tag; it must match the view model name used in log filters.
 */
private const val TAG = "HomeViewModel"

/** Shared HTTP cache size (5 MiB). */
private const val HTTP_CACHE_BYTES = 5L * 1024 * 1024

/** Dwell time in milliseconds before a parked update prompt is shown. */
internal const val UPDATE_PROMPT_PARKED_DWELL_MS: Long = 60_000L

/**
 * The update offer this device should be prompted for, or null when the state
 * carries no offer.
 */
internal fun UpdateState.promptableOfferOrNull(): UpdateManifest? =
    when (this) {
        is UpdateState.Available -> manifest
        is UpdateState.Ready -> manifest
        else -> null
    }
