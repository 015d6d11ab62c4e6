/*
 * Stub: stands in for the app's comments web server (and, in its two callbacks, for the Google Sign-In
 * and Huawei ID services), which cannot be had here. A small working HTTP server on a port of this
 * machine: it issues commenter tokens, signs a token in through the Google or Huawei callback (a plain
 * stand-in for those services: any non-empty access or id token is accepted, an empty one refused),
 * answers the profile of a signed-in token, and keeps comments (seeded from a JSON file) which it serves
 * by domain, paged, newest first.
 * Replies are JSON with "success" and, on a refusal, "error"; the Google callback, whose reply the app
 * reads by its status only, answers a refusal with HTTP 401; malformed requests get HTTP 400.
 */
package commentsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class CommentsServer(port: Int) {
    private class Account(val id: String, val name: String, val provider: String)

    private class Comment(val id: Long, val domain: String, val parentId: Long?, val author: String, val text: String, val time: Long)

    private class HttpError(val status: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val lock = Any()
    private val tokens = HashMap<String, Account?>()
    private val comments = mutableListOf<Comment>()
    private var nextId = 1L

    val port: Int get() = server.address.port

    init {
        route("/api/token") { _, _ -> issueToken() }
        route("/callback/google") { query, _ -> signIn("google", query["token"], query["access_token"]) }
        route("/callback/huawei") { query, _ -> signIn("huawei", query["token"], query["id_token"]) }
        route("/api/profile") { _, body -> profile(body.text("token")) }
        route("/api/comments") { _, body -> page(body) }
    }

    fun start(): CommentsServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Adds a comment and returns its id. */
    fun addComment(domain: String, parentId: Long?, author: String, text: String, time: Long, id: Long? = null): Long {
        synchronized(lock) {
            val comment = Comment(id ?: nextId, domain, parentId, author, text, time)
            nextId = maxOf(nextId, comment.id + 1)
            comments.add(comment)
            return comment.id
        }
    }

    /** Adds the comments of a JSON array file: {"id", "domain", "parentId", "author", "text", "time"}, parents first. */
    fun seed(file: File) {
        for (item in Json.parseToJsonElement(file.readText()) as JsonArray) {
            val o = item as JsonObject
            addComment(o.text("domain")!!, o.text("parentId")?.toLong(), o.text("author") ?: "", o.text("text") ?: "",
                o.long("time") ?: 0, o.long("id"))
        }
    }

    private fun issueToken(): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = null
        return buildJsonObject { put("success", true); put("token", token) }
    }

    private fun signIn(provider: String, token: String?, serviceToken: String?): JsonObject {
        val error = when {
            token == null || token !in tokens -> "Unknown commenter token"
            serviceToken.isNullOrEmpty() -> "Sign-in refused by $provider: empty token"
            else -> null
        }
        if (error != null) {
            if (provider == "google") throw HttpError(401, error)
            return refusal(error)
        }
        // The id comes from the service token, so each new token makes a new account. With Google
        // or Huawei, the id names the signed-in user.
        val id = "$provider-" + Integer.toHexString(serviceToken!!.hashCode())
        tokens[token!!] = Account(id, "$provider user $id", provider)
        return buildJsonObject { put("success", true) }
    }

    private fun profile(token: String?): JsonObject {
        val account = tokens[token] ?: return refusal("Not signed in")
        return buildJsonObject {
            put("success", true)
            put("commenter", buildJsonObject { put("id", account.id); put("name", account.name); put("provider", account.provider) })
        }
    }

    /** One page of a domain's root comments, newest first, each followed by its replies, oldest first. */
    private fun page(request: JsonObject): JsonObject {
        val domain = request.text("domain") ?: throw HttpError(400, "No domain")
        val page = request.int("page") ?: 0
        val pageSize = request.int("pageSize") ?: 20
        if (page < 0 || pageSize < 0) throw HttpError(400, "Negative page or page size")
        val order = when (request.text("sort") ?: "newest") {
            "newest" -> compareByDescending<Comment> { it.time }.thenByDescending { it.id }
            else -> throw HttpError(400, "Unknown sort ${request.text("sort")}")
        }
        val inDomain = comments.filter { it.domain == domain }
        val roots = inDomain.filter { it.parentId == null }.sortedWith(order)
        val pageRoots = roots.drop(minOf(page.toLong() * pageSize, roots.size.toLong()).toInt()).take(pageSize)
        val replies = inDomain.filter { it.parentId != null }.sortedWith(compareBy<Comment> { it.time }.thenBy { it.id })
            .groupBy { it.parentId }
        fun thread(c: Comment): List<Comment> = listOf(c) + replies[c.id].orEmpty().flatMap { thread(it) }
        return buildJsonObject {
            put("success", true)
            put("pageComments", buildJsonArray { pageRoots.flatMap { thread(it) }.forEach { add(it.toJson()) } })
        }
    }

    private fun Comment.toJson() = buildJsonObject {
        put("id", id)
        put("parentId", parentId)
        put("author", author)
        put("text", text)
    }

    private fun refusal(error: String) = buildJsonObject { put("success", false); put("error", error) }

    private fun route(path: String, handler: (Map<String, String>, JsonObject) -> JsonObject) {
        server.createContext(path) { exchange ->
            exchange.use {
                try {
                    val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                        val (k, v) = (it.split('=', limit = 2) + "").take(2).map { s -> URLDecoder.decode(s, Charsets.UTF_8) }
                        k to v
                    }
                    val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject
                        ?: throw HttpError(400, "Body is not a JSON object")
                    val result = synchronized(lock) { handler(query, body) }
                    reply(exchange, 200, result)
                } catch (e: Exception) {
                    reply(exchange, (e as? HttpError)?.status ?: 400, refusal(e.message ?: "Bad request"))
                }
            }
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
        private fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
        private fun JsonObject.long(key: String) = (this[key] as? JsonPrimitive)?.longOrNull

        /** Usage: CommentsServer [port, default 8086] [seed comments file] */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = CommentsServer(args.getOrNull(0)?.toInt() ?: 8086)
            args.getOrNull(1)?.let { server.seed(File(it)) }
            server.start()
            println("Comments server on http://localhost:${server.port}")
        }
    }
}
