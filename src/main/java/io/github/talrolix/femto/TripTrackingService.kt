/*
 * Keeps location fixes arriving while the activity is in the background. onCreate registers a
 * low-importance notification channel and promotes the service to a location-type foreground
 * service with an ongoing notification. It then collects the location flow from LocationGraph and
 * ignores each value, until onDestroy cancels the scope. The companion starts the service through
 * the foreground-service path and stops it with an intent for the same class.
 */
package io.github.talrolix.femto

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import io.github.talrolix.femto.data.location.LocationGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val CHANNEL_ID = "trip_tracking"

private const val NOTIFICATION_ID = 1001

/**
 * Foreground service of type location that keeps [LocationGraph] receiving fixes, and so the trip
 * and the track log growing, while the activity is away; it shows the trip notification.
 */
class TripTrackingService : Service() {
    /**
     * With SupervisorJob, a failing child does not cancel the scope's other children; the scope
     * lives until onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before the notification below can post on Android 8 and later;
        // creating it again with the same id on a later onCreate does not add a second channel.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(getString(R.string.notification_trip_channel_name))
                .setDescription(getString(R.string.notification_trip_channel_desc))
                .build(),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_trip_tracking)
            .setContentTitle(getString(R.string.notification_trip_title))
            .setContentText(getString(R.string.notification_trip_text))
            .setOngoing(true)
            .build()
        // A service started through startForegroundService must call startForeground promptly or
        // the system stops the app.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        // The collector is empty, so collecting serves only to keep the location flow active.
        scope.launch { LocationGraph.get(this@TripTrackingService).locationFlow().collect {} }
    }

    /**
     * START_STICKY asks the system to re-create the service after killing it, then calls
     * onStartCommand with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Cancelling first stops the location collection before the service is torn down.
        scope.cancel()
        super.onDestroy()
    }

    /** Starts and stops the service. */
    companion object {
        /** Starts the service in the foreground. */
        fun start(context: Context) {
            // On Android 8 and later this obliges the service to enter the foreground soon, which
            // onCreate does.
            ContextCompat.startForegroundService(context, Intent(context, TripTrackingService::class.java))
        }

        /** Stops the service. */
        fun stop(context: Context) {
            context.stopService(Intent(context, TripTrackingService::class.java))
        }
    }
}
