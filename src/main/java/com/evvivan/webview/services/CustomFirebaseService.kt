/*
 * Turns Firebase Cloud Messaging pushes into system notifications and logs each new registration
 * token. onMessageReceived logs the message and passes it to sendNotification. That method builds
 * a notification from the payload's title and body, plays the default notification sound, creates
 * the channel on API 26 and up, then posts the notification. Every step logs exceptions instead of
 * throwing them, so a bad message never crashes the service.
 */
package com.evvivan.webview.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evvivan.webview.R
import com.evvivan.webview.base.utils.AMSUtils

class CustomFirebaseService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AMSUtils.showLogs("MessageNotification", remoteMessage.toString())
        AMSUtils.showLogs("MessageNotification", remoteMessage.notification?.body.toString())
        try {
            sendNotification(remoteMessage)
        } catch (e: Exception) {
            AMSUtils.showLogs("Error", e.message.toString())
        }
    }


    fun sendNotification(remoteMessage: RemoteMessage) {
        try {
            // A data-only message has no notification payload, so this throws and the outer catch
            // only logs it; nothing is shown.
            val title: String? = remoteMessage.notification!!.title
            val body: String? = remoteMessage.notification!!.body

            val channelId = "my_channel_01"

            val builder = NotificationCompat.Builder(applicationContext, channelId)
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_main))
            builder.setSmallIcon(R.mipmap.ic_launcher_main)
            builder.setContentTitle(title)
            builder.setContentText(body)
            builder.setSubText("")
            builder.setAutoCancel(true)
            builder.setChannelId(channelId)
            // Playback gets its own try so that a ringtone failure still lets the notification
            // post.
            try {
                val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r = RingtoneManager.getRingtone(applicationContext, sound)
                r.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26. Creating one whose id already exists does not
            // duplicate it, so doing this for every message is fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, "title",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                manager.createNotificationChannel(channel)
            }
            // The id is the low 32 bits of the clock and may be negative. Each message gets its
            // own entry, unless two arrive in the same millisecond and the second replaces the
            // first.
            manager.notify(System.currentTimeMillis().toInt(), builder.build())
        } catch (e: Exception) {
            AMSUtils.showLogs("Error", e.message.toString())
        }
    }

    /**
     * The token is only logged and is not sent anywhere from here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            AMSUtils.showLogs("Token", token)
        } catch (e: Exception) {
            AMSUtils.showLogs("Error", e.message.toString())
        }
    }


}
