// Stand-in for the three hosts that the app calls and that can't be had here: its backend
// (setting backend.url), the geo service (geo.url) and the media host of the patriot track
// (media.url). Three JDK HttpServers on 127.0.0.1; accounts, media, sessions and bot phrases live
// in memory. Written from the app's callers in data/network; compiled with the tests only.
package backendstub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartReader
import okio.Buffer

class StubServers(accounts: List<Account>, phrases: List<String>, private val mediaRoot: File) : AutoCloseable {
    class Account(val username: String, val password: String, val isAdmin: Boolean)

    private class User(val id: Int, val account: Account) {
        var ip: String? = null
        var country: String? = null
        var city: String? = null
    }

    private class Item(val id: Int, var name: String, var des: String, val fileName: String, val bytes: ByteArray)

    private class Reply(val code: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json") {
        val headers = mutableMapOf<String, String>()
    }

    private val gson = Gson()
    private var nextId = 1
    private val users = accounts.map { User(nextId++, it) }.toMutableList()
    private val phrases = phrases.associateBy { nextId++ }.toMutableMap()
    private val media = mapOf("image" to mutableListOf<Item>(), "audio" to mutableListOf(), "video" to mutableListOf())
    private val sessions = mutableMapOf<String, User>()

    private val backend = serve { backend(it) }
    private val geo = serve { ex ->
        json(mapOf("ip" to ex.remoteAddress.address.hostAddress, "country" to "Localhost", "city" to "Loopback"))
    }
    private val mediaHost = serve { ex ->
        val file = File(mediaRoot, ex.requestURI.path.removePrefix("/"))
        if (file.isFile) Reply(200, file.readBytes(), URLConnection.guessContentTypeFromName(file.name) ?: "audio/mpeg")
        else Reply(404)
    }

    /** Every path that any of the three servers was asked for, in order. */
    val served = CopyOnWriteArrayList<String>()

    val backendUrl = url(backend)
    val geoUrl = url(geo)
    val mediaUrl = url(mediaHost)

    /** Points the app's settings at these servers. */
    fun pointAppHere() {
        System.setProperty("backend.url", backendUrl)
        System.setProperty("geo.url", geoUrl)
        System.setProperty("media.url", mediaUrl)
    }

    /** Stores an item as an upload does; kind is image, audio or video. */
    @Synchronized
    fun add(kind: String, name: String, des: String, fileName: String, bytes: ByteArray) {
        media.getValue(kind) += Item(nextId++, name, des, fileName, bytes)
    }

    override fun close() = listOf(backend, geo, mediaHost).forEach { it.stop(0) }

    private fun url(server: HttpServer) = "http://127.0.0.1:${server.address.port}/"

    private fun serve(handle: (HttpExchange) -> Reply): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                served += ex.requestURI.path
                val reply = synchronized(this@StubServers) { handle(ex) }
                ex.responseHeaders.add("Content-Type", reply.type)
                reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
                ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
                ex.responseBody.use { it.write(reply.body) }
            }
            start()
        }

    private fun json(value: Any) = Reply(200, gson.toJson(value).toByteArray())

    private fun backend(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/")
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = if (type.startsWith("application/x-www-form-urlencoded")) query(String(body)) else emptyMap()
        val params = query(ex.requestURI.rawQuery ?: "")
        if (path == "api/login") return login(form)
        if (ex.requestMethod == "GET" && path.startsWith("files/")) {
            val (kind, id) = path.split("/").drop(1)
            val item = media[kind]?.find { it.id.toString() == id } ?: return Reply(404)
            return Reply(200, item.bytes, URLConnection.guessContentTypeFromName(item.fileName) ?: "application/octet-stream")
        }
        val token = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("token=") }?.removePrefix("token=")
        val user = sessions[token] ?: return Reply(401)
        val kind = Regex("api/(?:get|post/(?:update|delete))/(audio|video)/?.*|api/post/(audio|video)/user/").matchEntire(path)
            ?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() } ?: "image"
        if (ex.requestMethod == "GET" && path.endsWith("list")) {
            return page(params, media.getValue(kind).map { mapOf("id" to it.id, "link" to "${backendUrl}files/$kind/${it.id}/${it.fileName}", "name" to it.name, "des" to it.des) })
        }
        if (!user.account.isAdmin) return Reply(403)
        return when {
            path == "api/get/admin/list/" -> page(params, users.map {
                mapOf("id" to it.id, "username" to it.account.username, "ip" to it.ip, "country" to it.country, "city" to it.city, "is_admin" to it.account.isAdmin)
            })
            path == "api/get/bot/list/" -> page(params, phrases.map { (id, phrase) -> mapOf("id" to id, "phrase" to phrase) })
            path == "api/post/delete/admin/user/" -> done(users.removeAll { it.account.username == form["username"] })
            path == "api/post/update/bot/" -> done(phrases.replace(form["id"]?.toIntOrNull() ?: -1, form["phrase"] ?: "") != null)
            path == "api/post/delete/bot/" -> done(phrases.remove(form["id"]?.toIntOrNull()) != null)
            path.startsWith("api/post/update/") -> {
                val item = media.getValue(kind).find { it.id.toString() == form["id"] }
                item?.apply { name = form["name"] ?: name; des = form["des"] ?: des }
                done(item != null)
            }
            path.startsWith("api/post/delete/") -> done(media.getValue(kind).removeAll { it.id.toString() == form["id"] })
            path.endsWith("/user/") -> upload(kind, type, body)
            else -> Reply(404)
        }
    }

    private fun login(form: Map<String, String>): Reply {
        val user = users.find { it.account.username == form["username"] && it.account.password == form["password"] }
            ?: return Reply(401)
        user.ip = form["ip"]
        user.country = form["country"]
        user.city = form["city"]
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return json(mapOf("ok" to true)).apply { headers["Set-Cookie"] = "token=$token; Path=/" }
    }

    private fun upload(kind: String, type: String, body: ByteArray): Reply {
        val boundary = type.substringAfter("boundary=", "").ifEmpty { return Reply(400) }
        val parts = mutableMapOf<String, Pair<String?, ByteArray>>()
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex(" name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                parts[name] = fileName to part.body.readByteArray()
            }
        }
        val (fileName, bytes) = parts[kind] ?: return Reply(400)
        add(kind, parts["name"]?.second?.decodeToString() ?: "", parts["des"]?.second?.decodeToString() ?: "", fileName ?: kind, bytes)
        return json(mapOf("ok" to true))
    }

    private fun page(params: Map<String, String>, all: List<Any>): Reply {
        val offset = params["offset"]?.toIntOrNull() ?: 0
        val limit = params["limit"]?.toIntOrNull() ?: all.size
        return json(mapOf("total" to all.size, "items" to all.drop(offset).take(limit)))
    }

    private fun done(found: Boolean) = if (found) json(mapOf("ok" to true)) else Reply(404)

    private fun query(raw: String): Map<String, String> {
        val url = "http://stub/?$raw".toHttpUrl()
        return url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }
    }
}
