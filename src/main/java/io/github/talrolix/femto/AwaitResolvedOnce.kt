package io.github.talrolix.femto

import kotlinx.coroutines.flow.first

/**
 * Suspends until the font repository's `resolvedOnce` flow emits `true`.
 */
internal suspend fun MainActivity.awaitResolvedOnce(): Boolean = fontRepository.resolvedOnce.first { it }
