/*
 * A foreground service waits for a sign-in pushed over a Pusher websocket. Each start reads the
 * device's ANDROID_ID and opens a socket subscribed to a channel named from it. On API 26 and up
 * it also promotes itself to the foreground with a low-importance notification. When any event on
 * that channel carries an access token, the service drops foreground state and disconnects. It
 * then stores the token in API.AMSAdminToken and shared preferences and relaunches AuthActivity in
 * a fresh task with FromStartUp false. Bound clients reach the instance through MyLocalBinder, and
 * onDestroy closes whichever socket is current.
 */
package com.evvivan.webview.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.evvivan.webview.R
import com.evvivan.webview.base.utils.AMSUtils
import com.evvivan.webview.base.utils.CMSSharePreferences
import com.evvivan.webview.network.API
import com.evvivan.webview.network.response.PusherResponse
import com.evvivan.webview.ui.activities.AuthActivity
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.ChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange

class LoginService : Service() {
    var context: Context? = null
        private set

    // This is the object that receives interactions from clients
    private val mBinder = MyLocalBinder()

    // The socket of the latest start; the next start or the service's end disconnects it.
    private var pusher: Pusher? = null

    /**
     * Binder handed to bound clients so they can reach this service.
     */
    inner class MyLocalBinder : Binder() {
        // Return this instance of LoginService so clients can call public methods
        fun getService(): LoginService {
            return this@LoginService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Every start builds a new socket, which replaces the old one. Returning the base value keeps
     * the default restart behavior.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        //RUNNING A FOREGROUND SERVICE
        AMSUtils.showLogs("Inside the Login Service----------")
        // The channel name is built from this id, so only events published for this device's
        // channel reach the listeners.
        val udid: String =
            Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        setupSocket(udid)
        // Below API 26 no notification is posted, and the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelid = "Foreground Service ID"


            // Low importance shows the ongoing notification without sound.
            val notificationChannel = NotificationChannel(
                channelid,
                channelid,
                NotificationManager.IMPORTANCE_LOW
            )


            val service = getSystemService(NotificationManager::class.java)
            service.createNotificationChannel(notificationChannel)


            val notification = Notification.Builder(applicationContext, channelid)
            notification.setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_launcher_main
                )
            )
            notification.setSmallIcon(R.mipmap.ic_launcher_main)
            notification.setContentTitle(resources.getString(R.string.app_name))
            notification.setContentText("Running...")
            notification.setSubText("")
            notification.setAutoCancel(true)
            notification.setChannelId(channelid)
            // Id 1 is fixed, so a repeated start replaces the same ongoing notification instead of
            // adding one.
            startForeground(1, notification.build())
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        pusher?.disconnect()
        super.onDestroy()
    }

    /**
     * This removes the ongoing notification but does not stop the service; it keeps running until
     * it is stopped.
     */
    fun stopForegroundService() {
        stopForeground(true)
    }

    fun setupSocket(udid: String) {
        val options = PusherOptions()
        options.setCluster("mt1")
        options.setWssPort(API.PUSHER_WSS_PORT)
        options.setWsPort(API.PUSHER_WS_PORT)
        options.setEncrypted(API.PUSHER_ENCRYPTED)
        options.setHost(API.PUSHER_HOST)
        // The previous socket is closed before it is replaced, so repeated starts leave only one
        // connection open.
        this.pusher?.disconnect()
        val pusher = Pusher("PUSHER_APP_KEY", options)
        this.pusher = pusher
        pusher.connect(object : ConnectionEventListener {
            override fun onConnectionStateChange(change: ConnectionStateChange) {
                println("State_changed_to " + change.currentState + " from " + change.previousState)
                // A reconnecting state triggers another connect. Errors with codes other than 4009
                // are only printed.
                if (change.currentState == ConnectionState.RECONNECTING) {
                    pusher.connect()
                }
            }

            override fun onError(message: String?, code: String?, e: Exception?) {
                println("There was a problem connecting! $message, $code")
                e?.printStackTrace()
                if (code == "4009") {
                    pusher.connect()
                }
            }
        }, ConnectionState.ALL)
        pusher.connect()


        // The name is a fixed prefix followed by the udid.
        val channel = pusher.subscribe("AppMySite" + udid, object : ChannelEventListener {
            override fun onSubscriptionSucceeded(channelName: String) {
                println("Subscribed_to_channel: $channelName")
            }

            override fun onEvent(event: PusherEvent) {
                Log.e("DataFromSocket", event.toString())
            }
        })
        // bindGlobal below also receives this event name, so such an event is logged here and also
        // parsed there.
        channel.bind("App/Events/Senddatatoapp") { event -> Log.e("onEvent", event.toString()) }
        channel.bindGlobal { event ->
            val dataStr = event.data.toString()
            try {
                // Malformed JSON throws and is reported by the catch. Gson returns null for empty
                // input, which the token check treats as no sign-in.
                val responseObj = Gson().fromJson(dataStr, PusherResponse::class.java)
                Log.e(
                    "Pusher Response ----- ",
                    if (responseObj != null && responseObj.token != null && responseObj.token!!
                            .accessToken != null
                    ) "access token received" else ""
                )
                // An event without a token is no sign-in: the service keeps listening.
                if (responseObj?.token?.accessToken == null) return@bindGlobal
                // Foreground state is dropped and the socket closed before AuthActivity opens, so
                // no later event can start a second sign-in.
                stopForegroundService()
                pusher.disconnect()

                val intent = Intent(applicationContext, AuthActivity::class.java)
                val bundle = Bundle()
                bundle.putBoolean("FromStartUp", false)
                intent.putExtras(bundle)
                // The early return above guarantees a token here, so this takes the token branch.
                API.AMSAdminToken = if (responseObj != null && responseObj.token != null && responseObj.token!!
                        .accessToken != null
                ) responseObj.token!!.accessToken!! else ""
                CMSSharePreferences.saveStringSharedPreferences(
                    API.AMSAdminToken,
                    "admin_token",
                    this@LoginService
                )
                // NEW_TASK is required to start an activity from a service. CLEAR_TASK finishes
                // any existing AuthActivity, whose onDestroy then stops this service.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }

    }
}
