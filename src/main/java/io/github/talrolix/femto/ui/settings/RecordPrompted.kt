package io.github.talrolix.femto.ui.settings

/** Persists that the update with [versionCode] has been offered to the driver. */
suspend fun SettingsViewModel.recordPrompted(versionCode: Int) {
    // Delegates directly to updatePreferences; callers pass the versionCode emitted by
    // OfferedVersionFlow.
    updatePreferences.recordPrompted(versionCode)
}
