package io.github.talrolix.femto

/**
 * Returns a callback bound to [MainActivity.openNotificationListenerSettings].
 */
internal fun MainActivity.openNotificationListenerSettingsAction(): () -> Unit =
    this::openNotificationListenerSettings
