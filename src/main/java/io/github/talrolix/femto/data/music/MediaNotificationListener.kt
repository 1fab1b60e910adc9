package io.github.talrolix.femto.data.music

import android.service.notification.NotificationListenerService

/**
 * The notification listener the user grants notification access to; holding that access is what
 * lets [MusicSessionRepository] read the active media sessions. It handles no notifications.
 */
class MediaNotificationListener : NotificationListenerService()
