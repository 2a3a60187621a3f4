/*
 * Registers a notification channel for an FcmChannel, taking its id and localized title from the
 * enum; it posts no notification itself.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object FcmNotifier {
  /** Makes the channel that a notification is posted on (Android 8+); [importance]: IMPORTANCE_*. */
  fun show(context: Context, importance: Int, channel: FcmChannel, showBadge: Boolean, vibrate: Boolean) {
    // Channels exist only from API 26 (O), so on older devices the call does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val notificationChannel = NotificationChannel(channel.channelId, context.getString(channel.title), importance).apply {
      setShowBadge(showBadge)
      enableVibration(vibrate)
    }
    // Registering an id that already exists does not add a second channel, and a null service
    // means nothing is registered.
    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(notificationChannel)
  }
}
