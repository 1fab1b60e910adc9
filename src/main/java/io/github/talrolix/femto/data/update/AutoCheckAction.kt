package io.github.talrolix.femto.data.update

/**
 * Hands each auto-check setting value to the repository, which decides whether a
 * background update check runs.
 *
 * @property repository Receives the auto-check setting.
 */
internal class AutoCheckAction(
    private val repository: UpdateRepository,
) {
    /**
     * Every value is passed on, true or false, so the repository sees each change.
     */
    suspend operator fun invoke(autoCheck: Boolean) {
        repository.maybeAutoCheck(autoCheck)
    }
}
