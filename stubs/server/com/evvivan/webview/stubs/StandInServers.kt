// Stand-in for the app's servers on 127.0.0.1: the app API (API.BASE_URL), the admin API's apps list
// (API.ADMIN_BASE_URL), the client portal sign-in (API.CLIENT_PORTAL_URL) and app icons; data in stubs/server/data.
package com.evvivan.webview.stubs

import com.evvivan.webview.network.API
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StandInServers(private val dataDir: File = File(System.getProperty("stubs.data", "stubs/server/data"))) {
    class Account(val id: Int, val email: String, val password: String)
    class App(val id: Int, val account: Int, val app_name: String, val website_technology: Int, val client_id: String, val client_secret: String)
    class Named(val id: String, val name: String)
    class Post(val id: String, val title: String, val date: String, val featured: Int, val categories: List<String>, val tags: List<String>)
    class Content(val categories: List<Named>, val tags: List<Named>, val posts: List<Post>)
    class AppsQuery(val page: Int?, val limit: Int?, val search: String?)

    private val gson = Gson()
    val accounts: List<Account> = read("accounts.json", object : TypeToken<List<Account>>() {})
    val apps: List<App> = read("apps.json", object : TypeToken<List<App>>() {})
    val content: Map<String, Content> = read("content.json", object : TypeToken<Map<String, Content>>() {})
    private val masterTokens = ConcurrentHashMap<String, Int>()
    private val adminTokens = ConcurrentHashMap<String, Int>()
    private val updatedAt = ConcurrentHashMap<Int, String>()
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())
    val pusher = PusherStandIn()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"

    private fun <T> read(name: String, type: TypeToken<T>): T =
        gson.fromJson(File(dataDir, name).readText(), type.type)

    fun start(): StandInServers {
        pusher.begin()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(ex, 500, mapOf("message" to e.toString())) }
            } finally {
                ex.close()
            }
        }
        pool = Executors.newCachedThreadPool().also { server.executor = it }
        server.start()
        http = server
        port = server.address.port
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        pusher.end()
        http = null
    }

    /**
     * Rewrites the app's API globals to point at this process, so call it after start, once port
     * is set; with port still 0, every URL would point at port 0.
     */
    fun pointAppAtThis() {
        API.AMS_ENVIRONMENT = "local"
        API.BASE_URL = baseUrl + "api/"
        API.ADMIN_BASE_URL = baseUrl + "admin/api/"
        API.CLIENT_PORTAL_URL = baseUrl + "portal/"
        API.PUSHER_HOST = "127.0.0.1"
        API.PUSHER_WS_PORT = pusher.port
        API.PUSHER_ENCRYPTED = false
    }

    /**
     * Tokens live only in memory and never expire on their own; expireMasterTokens and
     * expireAdminTokens clear them all, after which api GETs answer 419 and the apps list answers
     * code 401.
     */
    fun issueMasterToken(appId: Int): String = UUID.randomUUID().toString().also { masterTokens[it] = appId }

    fun issueAdminToken(email: String): String {
        val account = accounts.first { it.email.equals(email, true) }
        return UUID.randomUUID().toString().also { adminTokens[it] = account.id }
    }

    fun expireMasterTokens() = masterTokens.clear()

    fun expireAdminTokens() = adminTokens.clear()

    /**
     * The value replaces init_updated_at in what settings and init return for this app until the
     * process ends; the settings file itself is not changed.
     */
    fun updateSettings(appId: Int, initUpdatedAt: String) {
        updatedAt[appId] = initUpdatedAt
    }

    fun settings(appId: Int): JsonObject? {
        val file = File(dataDir, "settings/$appId.json")
        if (!file.exists()) return null
        val s = JsonParser.parseString(file.readText()).asJsonObject
        updatedAt[appId]?.let { s.addProperty("init_updated_at", it) }
        return s
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod
        // Every request is logged as method and path, without the query, before routing, so
        // requests also lists the ones answered 404.
        requests.add("$method $path")
        val img = Regex("/img/(\\d+)\\.png").matchEntire(path)
        when {
            path == "/api/master-token" && method == "POST" -> {
                val f = params(body(ex))
                val app = apps.find { it.client_id == f["client_id"] && it.client_secret == f["client_secret"] }
                if (app == null) send(ex, 401, mapOf("message" to "Invalid client credentials."))
                else send(ex, 200, mapOf("access_token" to issueMasterToken(app.id)))
            }
            path.startsWith("/api/") && method == "GET" -> {
                val appId = bearer(ex)?.let { masterTokens[it] }
                if (appId == null) send(ex, 419, mapOf("message" to "Unauthenticated. Invalid Master token."))
                else api(ex, path.removePrefix("/api/"), appId, params(ex.requestURI.rawQuery))
            }
            path == "/admin/api/apps" && method == "POST" -> adminApps(ex)
            path == "/portal/sign-in" && method == "GET" -> signInForm(ex)
            path == "/portal/sign-in" && method == "POST" -> signIn(ex)
            img != null && method == "GET" -> image(ex, img.groupValues[1].toInt())
            else -> send(ex, 404, mapOf("message" to "Not found."))
        }
    }

    private fun api(ex: HttpExchange, name: String, appId: Int, q: Map<String, String>) {
        val c = content[appId.toString()] ?: Content(emptyList(), emptyList(), emptyList())
        when (name) {
            "init", "settings" -> {
                val s = settings(appId) ?: return send(ex, 404, mapOf("message" to "No settings for app $appId."))
                if (name == "settings") return send(ex, 200, s)
                val init = JsonObject()
                init.add("_id", s["_id"])
                init.add("init_updated_at", s["init_updated_at"])
                send(ex, 200, init)
            }
            "categories" -> send(ex, 200, c.categories)
            "tags" -> send(ex, 200, c.tags)
            "posts" -> posts(ex, c.posts, q)
            else -> send(ex, 404, mapOf("message" to "Not found."))
        }
    }

    private fun posts(ex: HttpExchange, all: List<Post>, q: Map<String, String>) {
        val search = q["search"].orEmpty().trim()
        val cats = ids(q["categories"])
        val tags = ids(q["tags"])
        val found = all.filter { p ->
            p.title.contains(search, true) &&
                (cats.isEmpty() || p.categories.any { it in cats }) &&
                (tags.isEmpty() || p.tags.any { it in tags })
        }
        val latest = compareByDescending<Post> { it.date }.thenByDescending { it.id.toInt() }
        val sorted = when (q["order"] ?: "latest") {
            "latest" -> found.sortedWith(latest)
            "oldest" -> found.sortedWith(latest.reversed())
            "featured" -> found.sortedWith(compareByDescending<Post> { it.featured }.then(latest))
            else -> return send(ex, 422, mapOf("message" to "Unknown order."))
        }
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val perPage = (q["per_page"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
        send(ex, 200, sorted.drop((page - 1) * perPage).take(perPage))
    }

    private fun adminApps(ex: HttpExchange) {
        val account = bearer(ex)?.let { adminTokens[it] }
            ?: return send(ex, 200, mapOf("code" to 401, "data" to emptyList<Any>()))
        val query = gson.fromJson(body(ex), AppsQuery::class.java) ?: AppsQuery(null, null, null)
        val page = (query.page ?: 1).coerceAtLeast(1)
        val limit = (query.limit ?: 20).coerceAtLeast(1)
        val rows = apps.filter { it.account == account && it.app_name.contains(query.search.orEmpty().trim(), true) }
            .sortedBy { it.id }
            .drop((page - 1) * limit).take(limit)
            .map {
                mapOf("id" to it.id, "app_name" to it.app_name, "image" to "${baseUrl}img/${it.id}.png",
                    "website_technology" to it.website_technology, "client_id" to it.client_id,
                    "client_secret" to it.client_secret)
            }
        send(ex, 200, mapOf("code" to 200, "data" to rows))
    }

    private fun signInForm(ex: HttpExchange) {
        val device = escape(params(ex.requestURI.rawQuery)["deviceid"].orEmpty())
        html(ex, 200, "<h1>Sign in</h1><form method=\"post\" action=\"sign-in\">" +
            "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">" +
            "<input name=\"deviceid\" type=\"hidden\" value=\"$device\"><button>Sign in</button></form>")
    }

    private fun signIn(ex: HttpExchange) {
        val f = params(body(ex))
        val device = f["deviceid"].orEmpty()
        val account = accounts.find { it.email.equals(f["email"], true) && it.password == f["password"] }
        when {
            device.isEmpty() -> html(ex, 400, "Missing device id.")
            account == null -> html(ex, 401, "Wrong email or password.")
            else -> {
                val token = issueAdminToken(account.email)
                val data = gson.toJson(mapOf("token" to mapOf("accessToken" to token)))
                // The app gets the sign-in result only as a Pusher event on the channel named
                // AppMySite plus the device id, carrying {token:{accessToken}}; the page sent back
                // holds no token.
                pusher.publish("AppMySite$device", PUSHER_EVENT, data)
                html(ex, 200, "Signed in. You can return to the app.")
            }
        }
    }

    private fun image(ex: HttpExchange, id: Int) {
        if (apps.none { it.id == id }) return send(ex, 404, mapOf("message" to "Not found."))
        val img = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        // The icon is an 8 by 8 PNG filled with one colour computed from the app id, not a stored
        // image; ids not in apps.json get 404.
        for (x in 0 until 8) for (y in 0 until 8) img.setRGB(x, y, id * 0x9E3779B1.toInt())
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        bytes(ex, 200, "image/png", out.toByteArray())
    }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun ids(s: String?) = s.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    private fun escape(s: String) =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun send(ex: HttpExchange, code: Int, body: Any) =
        bytes(ex, code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun html(ex: HttpExchange, code: Int, content: String) =
        bytes(ex, code, "text/html; charset=utf-8", "<!doctype html><html><body>$content</body></html>".toByteArray())

    private fun bytes(ex: HttpExchange, code: Int, type: String, b: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, b.size.toLong())
        ex.responseBody.write(b)
    }

    companion object {
        const val PUSHER_EVENT = "App/Events/Senddatatoapp"
    }
}
