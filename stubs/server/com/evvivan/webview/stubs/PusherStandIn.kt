// Stand-in for the Pusher service over which the client portal hands LoginService the admin token: the part of
// the Pusher WebSocket protocol pusher-java-client uses, on 127.0.0.1 and a free port.
package com.evvivan.webview.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class PusherStandIn : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val gson = Gson()
    private val channels = ConcurrentHashMap<String, MutableSet<WebSocket>>()
    private val started = CountDownLatch(1)
    private val sockets = AtomicInteger()

    fun begin(): Int {
        isReuseAddr = true
        start()
        check(started.await(10, TimeUnit.SECONDS)) { "Pusher stand-in did not start" }
        return port
    }

    fun end() = stop(1000)

    fun publish(channel: String, event: String, dataJson: String): Int {
        val subs = channels[channel].orEmpty().filter { it.isOpen }
        subs.forEach { it.send(message(event, channel, dataJson)) }
        return subs.size
    }

    fun subscribedChannels(): Set<String> = channels.filterValues { s -> s.any { it.isOpen } }.keys

    fun awaitSubscriber(channel: String, timeoutMs: Long = 10000): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (channel !in subscribedChannels()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
        return true
    }

    private fun message(event: String, channel: String?, dataJson: String): String {
        val o = JsonObject()
        o.addProperty("event", event)
        if (channel != null) o.addProperty("channel", channel)
        o.addProperty("data", dataJson)
        return gson.toJson(o)
    }

    override fun onStart() = started.countDown()

    /**
     * The handshake is never checked. On Pusher the path carries the app key and an unknown key is
     * refused with an error, but here any client is welcomed.
     */
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val data = mapOf("socket_id" to "1.${sockets.incrementAndGet()}", "activity_timeout" to 120)
        conn.send(message("pusher:connection_established", null, gson.toJson(data)))
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
        val data: JsonElement? = msg["data"]?.let {
            if (it.isJsonPrimitive) runCatching { JsonParser.parseString(it.asString) }.getOrNull() else it
        }
        val channel = data?.takeIf { it.isJsonObject }?.asJsonObject?.get("channel")?.asString
        when (msg["event"]?.asString) {
            "pusher:ping" -> conn.send(message("pusher:pong", null, "{}"))
            "pusher:subscribe" -> if (channel != null) {
                // Any channel name is accepted without auth. Pusher requires an auth signature for
                // private- and presence- channels.
                channels.computeIfAbsent(channel) { ConcurrentHashMap.newKeySet() }.add(conn)
                conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"))
            }
            "pusher:unsubscribe" -> if (channel != null) channels[channel]?.remove(conn)
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        channels.values.forEach { it.remove(conn) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()
}
