/*
 * Delivers messages to CustomFirebaseService as RemoteMessage objects built from Bundles, then
 * reads back what Robolectric's NotificationManager recorded. Keys with the gcm.n. prefix, and
 * gcm.n.e set to "1", give the message a notification part. A message with only data keys has
 * none, and the test expects nothing to be posted for it.
 */
package com.evvivan.webview.posts

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.evvivan.webview.services.CustomFirebaseService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A new service is built on each call, but the list returned holds every notification posted
     * so far in the test.
     */
    private fun receive(vararg pairs: Pair<String, String>): List<Notification> {
        val service = Robolectric.buildService(CustomFirebaseService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }))
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(nm).allNotifications
    }

    @Test
    fun messageWithTitleAndBodyPostsNotification() {
        val posted = receive("gcm.n.e" to "1", "gcm.n.title" to "Breaking", "gcm.n.body" to "Planet X is out")
        assertEquals(1, posted.size)
        assertEquals("Breaking", posted[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Planet X is out", posted[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        assertEquals(0, receive("story" to "4").size)
    }
}
