package io.github.talrolix.femto

/** Bound method reference target for [MainActivity.openSystemSettings]. */
internal class OpenSystemSettingsRef(
    private val activity: MainActivity,
) : () -> Unit {

    /**
     * Holds a strong reference to the activity, so the reference lives no longer than what keeps
     * it.
     */
    override fun invoke() {
        activity.openSystemSettings()
    }
}
