// Stand-in for the store server (BuildConfig.API_BASE_URL and the APK downloads), which can't be
// had here. It serves the catalogue from stubs/catalog.json with each app's size, download URL and
// stats filled in from what it really serves and holds; keeps one rating per voter cookie; and
// serves the files under stubs/files/ (APKs, icons, screenshots) with Range support.
// Listens on loopback only. API paths as StoreApi: GET api/store, GET|POST api/apps/<slug>/rating.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StoreServer(port: Int = 0, private val dir: File = File("stubs")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val votes = ConcurrentHashMap<String, MutableMap<String, Int>>() // slug → voter → stars
    private val served = ConcurrentHashMap<String, Int>() // file → times served

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"
    val apiUrl get() = baseUrl + "api/"

    init {
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val rating = Regex("^/api/apps/([^/]+)/rating$").find(path)
        when {
            path == "/api/store" -> send(ex, 200, catalogue().toString())
            rating != null -> rate(ex, rating.groupValues[1])
            path.startsWith("/files/") -> file(ex, File(dir, "files/" + File(path).name))
            else -> send(ex, 404, "not found")
        }
    }

    private fun url(name: String) = baseUrl + "files/" + name

    private fun catalogue(): JsonObject {
        val root = Json.parseToJsonElement(File(dir, "catalog.json").readText()).jsonObject
        val apps = root.getValue("apps").jsonArray.map { element ->
            val app = element.jsonObject
            val apk = File(dir, "files/" + app.getValue("apkFile").jsonPrimitive.content)
            val stars = votes[app.getValue("slug").jsonPrimitive.content].orEmpty().values
            JsonObject(app + mapOf(
                "icon" to JsonPrimitive(url(app.getValue("icon").jsonPrimitive.content)),
                "shots" to JsonArray(app["shots"]?.jsonArray.orEmpty().map { JsonPrimitive(url(it.jsonPrimitive.content)) }),
                "sizeBytes" to JsonPrimitive(apk.length()),
                "downloadUrl" to JsonPrimitive(url(apk.name)),
                "stats" to buildJsonObject {
                    put("downloads", served[apk.name] ?: 0)
                    put("average", if (stars.isEmpty()) 0.0 else stars.average())
                    put("ratingCount", stars.size)
                },
            ))
        }
        return JsonObject(root + ("apps" to JsonArray(apps)))
    }

    private fun rate(ex: HttpExchange, slug: String) {
        val byVoter = votes.getOrPut(slug) { ConcurrentHashMap() }
        var voter = ex.requestHeaders["Cookie"].orEmpty()
            .firstNotNullOfOrNull { Regex("voter=([^;]+)").find(it)?.groupValues?.get(1) }
        if (ex.requestMethod == "POST") {
            val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
            val stars = body["stars"]?.jsonPrimitive?.intOrNull
            if (stars == null || stars !in 1..5) return send(ex, 400, "stars must be 1 to 5")
            if (voter == null) {
                voter = UUID.randomUUID().toString()
                ex.responseHeaders.add("Set-Cookie", "voter=$voter; Path=/; HttpOnly")
            }
            byVoter[voter] = stars
        }
        send(ex, 200, buildJsonObject {
            put("average", if (byVoter.isEmpty()) 0.0 else byVoter.values.average())
            put("count", byVoter.size)
            put("myVote", voter?.let { byVoter[it] } ?: 0)
        }.toString())
    }

    private fun file(ex: HttpExchange, file: File) {
        if (!file.isFile) return send(ex, 404, "no such file")
        val bytes = file.readBytes()
        served.merge(file.name, 1, Int::plus)
        val from = ex.requestHeaders.getFirst("Range")
            ?.let { Regex("^bytes=(\\d+)-$").find(it)?.groupValues?.get(1)?.toIntOrNull() }
        if (from != null && from < bytes.size) {
            ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            send(ex, 206, bytes.copyOfRange(from, bytes.size), "application/octet-stream")
        } else if (from != null) {
            send(ex, 416, "range not satisfiable")
        } else {
            send(ex, 200, bytes, "application/octet-stream")
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String) =
        send(ex, code, body.toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }
}

