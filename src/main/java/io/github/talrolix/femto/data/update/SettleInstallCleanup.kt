package io.github.talrolix.femto.data.update

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the install clean-up inside a coroutine scope.
 *
 * @property cleanUp The clean-up to run.
 */
internal class SettleInstallCleanup(
    private val cleanUp: suspend () -> Unit,
) {
    /**
     * The scope is not used; cleanUp runs in the caller's coroutine and its exceptions propagate.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        cleanUp()
    }
}
